package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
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

    public static final ContentValuesStorage contentValues;

    public static final Parcelable.Creator<BaseDbSchedulerTask> CREATOR;
    //</editor-fold>

    static {
        // The array, the table and every property except rowId are locals, so no field of this
        // class refers to them after this block.
        Property<?>[] properties = new Property<?>[7];
        Table table = new Table(BaseDbSchedulerTask.class, properties, "scheduler_task", 0);
        TableModelName tableModelName = new TableModelName(BaseDbSchedulerTask.class, table.g());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        // These names differ from the columns: code is "category" and weekDayValue is "daysValue".
        StringProperty code = new StringProperty(tableModelName, "category");
        StringProperty weekDayValue = new StringProperty(tableModelName, "daysValue");
        IntegerProperty fromHour = new IntegerProperty(tableModelName, "fromHour");
        IntegerProperty fromMinute = new IntegerProperty(tableModelName, "fromMinute");
        IntegerProperty toHour = new IntegerProperty(tableModelName, "toHour");
        IntegerProperty toMinute = new IntegerProperty(tableModelName, "toMinute");
        // Throwaway instance created while the class initializes
        new BaseDbSchedulerTask();
        // This is assigned after the throwaway instance above, so that instance runs while
        // contentValues, CREATOR and every array slot are still null.
        contentValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbSchedulerTask.class);

        // There are seven slots for seven properties; the array length above must grow with any
        // new property.
        properties[0] = rowId;
        properties[1] = code;
        properties[2] = weekDayValue;
        properties[3] = fromHour;
        properties[4] = fromMinute;
        properties[5] = toHour;
        properties[6] = toMinute;

        table.k(rowId);
    }

    public BaseDbSchedulerTask() {
        super();
    }

    @Override
    public final ContentValuesStorage i() {
        return contentValues;
    }
    @Override
    public final long n() {
        return super.n();
    }

    @Override
    public final void q(long item) {
        super.q(item);
    }

    @Override
    public final LongProperty p() {
        return rowId;
    }

    @Override
    public final AbstractModel e_2() {
        return (BaseDbSchedulerTask) super.e_2();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // e_2() declares no checked exception, so CloneNotSupportedException is never thrown from
        // here.
        return e_2();
    }
}
