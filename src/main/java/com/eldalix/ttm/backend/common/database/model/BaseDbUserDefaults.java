/*
 * Maps rows of the "user_defaults" table, holding a key, a text value, a blob value and a
 * userSpecific flag, to a model class. The static block builds table, then a TableModelName from
 * it, then the five properties; it fills the columns array and registers rowId with table.
 * columnAddedInVersion4 refers to the same object as userSpecific. It must stay below the static
 * block: above it, userSpecific would be a blank final not yet definitely assigned, which Java
 * rejects at compile time.
 */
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

public class BaseDbUserDefaults extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty stringValue;
    public static final Property.StringProperty keyName;
    public static final Property.BlobProperty byteValue;
    public static final Property.BooleanProperty userSpecific;

    public static final Table table;

    static {
        // Five slots, for rowId and four data columns. The array is kept local, so the columns
        // reach table only through it.
        Property<?>[] columns = new Property<?>[5];
        table = new Table(BaseDbUserDefaults.class, columns, "user_defaults", null, null);
        // Must follow table, since it reads table.getName(), and precede every property.
        TableModelName tableModelName = new TableModelName(BaseDbUserDefaults.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        keyName = new Property.StringProperty(tableModelName, "keyName");
        stringValue = new Property.StringProperty(tableModelName, "stringValue");
        byteValue = new Property.BlobProperty(tableModelName, "byteValue");
        userSpecific = new Property.BooleanProperty(tableModelName, "userSpecific");

        // Holds no entries, so no column starts with a default.
        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbUserDefaults>(BaseDbUserDefaults.class);

        columns[0] = rowId;
        columns[1] = keyName;
        columns[2] = stringValue;
        columns[3] = byteValue;
        columns[4] = userSpecific;

        // Runs once all five slots are set.
        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbUserDefaults> CREATOR;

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
        // Returns this, typed as TableModel, so the call can be chained.
        super.setRowId(l);
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Propagates CloneNotSupportedException; the cast throws ClassCastException if the copy is
        // not a BaseDbUserDefaults.
        return (BaseDbUserDefaults) super.clone();
    }

    public String getStringValue() {
        return get(stringValue);
    }

    /** The column the upgrade from version 3 to 4 adds. */
    public static final Property.BooleanProperty columnAddedInVersion4 = userSpecific;
}
