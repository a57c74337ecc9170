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
 * Rows of the "devices" table: a paired device under its XMPP login (unique index
 * deviceXmppLoginIndex) with the name the user gave it.
 */
public class BaseDbDevice extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty xmppLogin;
    public static final Property.StringProperty customName;
    /** customName under the name the screens read it by. */
    public static final Property.StringProperty CUSTOM_NAME;

    public static final Property<?>[] properties = new Property<?>[3];

    public static final Table table = new Table(BaseDbDevice.class, properties, "devices", null, null);

    static {
        TableModelName tableModelName = new TableModelName(BaseDbDevice.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        xmppLogin = new Property.StringProperty(tableModelName, "xmppLogin");
        customName = new Property.StringProperty(tableModelName, "customName");
        CUSTOM_NAME = customName;

        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbDevice>(BaseDbDevice.class);

        properties[0] = rowId;
        properties[1] = xmppLogin;
        properties[2] = customName;

        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbDevice> CREATOR;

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
        return (BaseDbDevice) super.clone();
    }
}
