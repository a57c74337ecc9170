/*
 * SquiDB model for the "app_log" table with six columns: row id, time, component name, component
 * id, a log level held as text, and a message. The static block creates the Table over the
 * properties array, builds each Property against the table's name, fills the array in column
 * order, and finally registers rowId as the table's row id property. No column declares a default,
 * so defaultValues stays empty. The overrides return this class's own defaults and row id
 * property, and setRowId returns the instance so calls can chain.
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

public class BaseDbAppLog extends AndroidTableModel {

    /**
     * Six slots filled in the static block; the index order is the column order.
     */
    public static final Property<?>[] properties = new Property[6];
    public static final Table table = new Table(BaseDbAppLog.class, properties, "app_log", null, null);

    public static final Property.LongProperty rowId;
    public static final Property.LongProperty time;
    public static final Property.StringProperty componentName;
    public static final Property.StringProperty componentId;
    public static final Property.StringProperty logLevel;
    public static final Property.StringProperty message;

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbAppLog> CREATOR;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbAppLog.class, table.getName());
        rowId = new Property.LongProperty(tableModelName, "rowid");
        time = new Property.LongProperty(tableModelName, "time");
        componentName = new Property.StringProperty(tableModelName, "componentName");
        componentId = new Property.StringProperty(tableModelName, "componentId");
        // The level is stored as a string column, not as a number.
        logLevel = new Property.StringProperty(tableModelName, "logLevel");
        message = new Property.StringProperty(tableModelName, "message");
        defaultValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbAppLog.class);

        properties[0] = rowId;
        properties[1] = time;
        properties[2] = componentName;
        properties[3] = componentId;
        properties[4] = logLevel;
        properties[5] = message;
        // Runs last, after rowId has been created and stored in slot 0.
        table.setRowIdProperty(rowId);
    }

    @Override
    public ValuesStorage getDefaultValues() {
        return defaultValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Narrows the superclass copy to BaseDbAppLog, though the declared return type stays
        // Object.
        return (BaseDbAppLog) super.clone();
    }

    @Override
    public long getRowId() {
        return super.getRowId();
    }

    @Override
    public Property.LongProperty getRowIdProperty() {
        return rowId;
    }

    /**
     * Typed as TableModel, so a chained call sees the base type rather than BaseDbAppLog.
     */
    @Override
    public TableModel setRowId(long id) {
        super.setRowId(id);
        return this;
    }

}
