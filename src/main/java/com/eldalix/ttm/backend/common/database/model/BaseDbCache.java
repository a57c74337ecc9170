package com.eldalix.ttm.backend.common.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Rows of the "cache" table: a cached value under its key (unique index cacheKeyIndex).
 */
public class BaseDbCache extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty key;
    public static final Property.StringProperty value;

    public static final Property<?>[] properties = new Property<?>[3];

    public static final Table table = new Table(BaseDbCache.class, properties, "cache", null, null);

    static {
        TableModelName tableModelName = new TableModelName(BaseDbCache.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        key = new Property.StringProperty(tableModelName, "key");
        value = new Property.StringProperty(tableModelName, "value");

        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbCache>(BaseDbCache.class);

        properties[0] = rowId;
        properties[1] = key;
        properties[2] = value;

        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbCache> CREATOR;

    @Override
    public ValuesStorage getDefaultValues() {
        return defaultValues;
    }

    @Override
    public Property.LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public long getRowId() {
        return super.getRowId();
    }

    @Override
    public TableModel setRowId(long l) {
        super.setRowId(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (BaseDbCache) super.clone();
    }
}
