/*
 * Maps rows of the "connection_log" table, each with a time, a service name and a service status,
 * to a model class. The static block creates the columns array and table first, then the
 * properties, and last registers rowId as the table's row id property. Only rowId and table are
 * public. time, serviceName and serviceStatus live only in the local array given to table, so
 * other code cannot name them through this class.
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

public class BaseDbConnectionLog extends AndroidTableModel {

    public static final Property.LongProperty rowId;

    public static final Table table;

    static {
        // Local rather than a field, and sized four for rowId plus three data columns; adding a
        // column means raising this size.
        Property<?>[] columns = new Property<?>[4];
        table = new Table(BaseDbConnectionLog.class, columns, "connection_log", null, null);
        // Built after table because it reads table.getName(), and every property below needs it.
        TableModelName tableModelName = new TableModelName(BaseDbConnectionLog.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        Property.LongProperty time = new Property.LongProperty(tableModelName, "time");
        Property.StringProperty serviceName = new Property.StringProperty(tableModelName, "serviceName");
        Property.StringProperty serviceStatus = new Property.StringProperty(tableModelName, "serviceStatus");

        // Left empty, so no column of this table gets a default value.
        defaultValues = new ContentValuesStorage();

        CREATOR = new ModelCreator<BaseDbConnectionLog>(BaseDbConnectionLog.class);

        columns[0] = rowId;
        columns[1] = time;
        columns[2] = serviceName;
        columns[3] = serviceStatus;

        // Runs only after all four slots are filled.
        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbConnectionLog> CREATOR;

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
        // Passes on CloneNotSupportedException from the superclass; the cast throws
        // ClassCastException if the copy is not a BaseDbConnectionLog.
        return (BaseDbConnectionLog) super.clone();
    }

}
