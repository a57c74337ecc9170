/*
 * Maps rows of the scheduler_task table to a SquiDB model. The static initializer creates the
 * Table, the row-id property and six column properties. It then fills the table's property array
 * in column order and registers rowId as the row identifier. Only rowId becomes a field; the six
 * column properties exist only inside the initializer. The shared default storage is left empty,
 * and the row-id and clone methods pass straight to the SquiDB base class.
 */
package com.eldalix.ttm.backend.common.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local SchedulerTask
 */
@SuppressWarnings("all")
public class BaseDbSchedulerTask extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final LongProperty rowId;

    public static final Table table;

    public static final ContentValuesStorage contentValues;

    public static final Parcelable.Creator<BaseDbSchedulerTask> CREATOR;
    //</editor-fold>

    static {
        // The array and every property except rowId are locals; MonitorsDatabase reads the table.
        Property<?>[] properties = new Property<?>[7];
        // The Table receives the array while all seven slots are still null; they are filled
        // below, once every property exists.
        table = new Table(BaseDbSchedulerTask.class, properties, "scheduler_task", null);
        TableModelName tableModelName = new TableModelName(BaseDbSchedulerTask.class, table.getName());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        // The local code maps to the column "category" and weekDayValue maps to "daysValue"; the
        // four time locals match their column names.
        StringProperty code = new StringProperty(tableModelName, "category");
        StringProperty weekDayValue = new StringProperty(tableModelName, "daysValue");
        IntegerProperty fromHour = new IntegerProperty(tableModelName, "fromHour");
        IntegerProperty fromMinute = new IntegerProperty(tableModelName, "fromMinute");
        IntegerProperty toHour = new IntegerProperty(tableModelName, "toHour");
        IntegerProperty toMinute = new IntegerProperty(tableModelName, "toMinute");
        // Throwaway instance created while the class initializes
        new BaseDbSchedulerTask();
        // Nothing is put into this storage, so no column has a preset value.
        contentValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbSchedulerTask.class);

        // Slot order is the column order, with rowId first; the array length of 7 must match the
        // number of slots filled.
        properties[0] = rowId;
        properties[1] = code;
        properties[2] = weekDayValue;
        properties[3] = fromHour;
        properties[4] = fromMinute;
        properties[5] = toHour;
        properties[6] = toMinute;

        table.setRowIdProperty(rowId);
    }

    public BaseDbSchedulerTask() {
        super();
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        return contentValues;
    }
    @Override
    public final long getRowId() {
        return super.getRowId();
    }

    @Override
    public final TableModel setRowId(long item) {
        return super.setRowId(item);
    }

    @Override
    public final LongProperty getRowIdProperty() {
        return rowId;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Models are Cloneable, so CloneNotSupportedException is never thrown from here.
        return (BaseDbSchedulerTask) super.clone();
    }
}
