/*
 * Maps the activity_log_session table to a SquiDB model with eleven column properties, a Table, a
 * parcel creator and a shared set of column defaults. The first static block creates the
 * properties against the table's name. The second runs after it: it stores the properties in
 * PROPERTIES in column order, puts defaults for the five columns that declare one and registers
 * rowId as the row identifier. getDuration and getMonitoringId read single columns through
 * get(...). Static fields at the end expose the table and several columns under further names,
 * each the same object as the field it copies.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local ActivityLogSession
 */
@SuppressWarnings("all")
public class BaseDbActivityLogSession extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[11];

    /**
     * The Table receives PROPERTIES while all eleven slots are still null; the second static block
     * fills them.
     */
    public static final Table TABLE = new Table(BaseDbActivityLogSession.class, PROPERTIES, "activity_log_session", null);

    public static final LongProperty rowId;

    public static final LongProperty avatarId;

    public static final BooleanProperty structureUploaded;

    public static final BooleanProperty complete;

    public static final LongProperty startDate;

    public static final LongProperty duration;

    public static final StringProperty monitoringId;

    public static final StringProperty deviceName;

    public static final IntegerProperty version;

    public static final StringProperty storageId;

    public static final BooleanProperty freemium;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbActivityLogSession.class, TABLE.getName());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        avatarId = new LongProperty(tableModelName, "avatarId");
        // A third argument is the column's schema constraint; avatarId, startDate, monitoringId,
        // deviceName and version have none and get no default below.
        structureUploaded = new BooleanProperty(tableModelName, "structureUploaded", "DEFAULT 0");
        complete = new BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
        startDate = new LongProperty(tableModelName, "startDate");
        duration = new LongProperty(tableModelName, "duration","DEFAULT NULL");
        monitoringId = new StringProperty(tableModelName, "monitoringId");
        deviceName = new StringProperty(tableModelName, "deviceName");
        version = new IntegerProperty(tableModelName, "version");
        storageId = new StringProperty(tableModelName, "storageId", "DEFAULT NULL");
        freemium = new BooleanProperty(tableModelName, "isFreemium", "DEFAULT 0");
        // Throwaway instance created while the class initializes
        new BaseDbActivityLogSession();
    }

    public static final Parcelable.Creator<BaseDbActivityLogSession> CREATOR = new ModelCreator<>(BaseDbActivityLogSession.class);
    //</editor-fold>

    public BaseDbActivityLogSession() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        // Indexes 0 to 10 follow declaration order; a new column needs a larger array and a new
        // slot here.
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = avatarId;
        PROPERTIES[2] = structureUploaded;
        PROPERTIES[3] = complete;
        PROPERTIES[4] = startDate;
        PROPERTIES[5] = duration;
        PROPERTIES[6] = monitoringId;
        PROPERTIES[7] = deviceName;
        PROPERTIES[8] = version;
        PROPERTIES[9] = storageId;
        PROPERTIES[10] = freemium;

        contentValues = new ContentValuesStorage();
        // The three boolean columns declared DEFAULT 0, structureUploaded, complete and freemium,
        // are given false.
        contentValues.put(structureUploaded.getName(), false);
        contentValues.put(complete.getName(), false);
        // Here duration is declared "DEFAULT NULL", not "DEFAULT 0" as in the event table. Like
        // storageId, it is listed through putNull(...).
        contentValues.putNull(duration.getName());
        contentValues.putNull(storageId.getName());
        contentValues.put(freemium.getName(), false);

        TABLE.setRowIdProperty(rowId);
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        // Returns the one static storage shared by every session, so a change to it changes all of
        // their defaults.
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
        // Models are Cloneable, so this never throws CloneNotSupportedException.
        return (BaseDbActivityLogSession) super.clone();
    }

    public final Long getDuration() {
        // May return null, which the DEFAULT NULL column and its putNull default allow; callers
        // unboxing it must check.
        return get(duration);
    }

    public final String getMonitoringId() {
        return get(monitoringId);
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;

    /** The column the upgrade from version 12 to 13 adds. */
    public static final StringProperty columnAddedInVersion13 = storageId;

    /** The names the activity log's newer callers use for these columns. */
    public static final BooleanProperty IS_FINISHED = complete;
    /**
     * Some aliases share a column: ENCRYPTED and SYNC_ENABLED are both freemium ("isFreemium"),
     * START_DATE and START_TIME are both startDate, and PARENT_ID is monitoringId. A write through
     * one of these aliases therefore shows through the others.
     */
    public static final BooleanProperty IS_UPLOADED = structureUploaded;
    public static final IntegerProperty VERSION = version;
    public static final StringProperty PARENT_ID = monitoringId;
    public static final StringProperty STORAGE_ID = storageId;
    public static final BooleanProperty ENCRYPTED = freemium;
    public static final BooleanProperty SYNC_ENABLED = freemium;
    public static final LongProperty DURATION = duration;
    public static final LongProperty START_DATE = startDate;
    public static final LongProperty START_TIME = startDate;
    public static final LongProperty AVATAR_ID = avatarId;
    public static final StringProperty DEVICE_NAME = deviceName;
}
