/*
 * Describes a row of the activity_log_event table for SquiDB: thirteen column properties, the
 * Table that holds them and the per-column defaults. Two static blocks split the set-up and run in
 * textual order. The first builds each property against the table's name. The second files the
 * properties into PROPERTIES in column order, fills the shared default storage and marks rowId as
 * the row identifier. Typed getters read columns through the base class get(...), and getEventType
 * turns the stored enum name back into an ActivityLogEventType. Static fields at the end give
 * further names to the same table and properties.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property.BooleanProperty;
import com.yahoo.squidb.sql.Property.EnumProperty;
import com.yahoo.squidb.sql.Property.IntegerProperty;
import com.yahoo.squidb.sql.Property.LongProperty;
import com.yahoo.squidb.sql.Property.StringProperty;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

/**
 * Represents a local ActivityLogEvent
 */
@SuppressWarnings("all")
public class BaseDbActivityLogEvent extends AndroidTableModel {

    //<editor-fold defaultstate="collapsed" desc="Reflection fields">
    public static final Property<?>[] PROPERTIES = new Property<?>[13];

    /**
     * The Table receives PROPERTIES while all thirteen slots are still null; the second static
     * block fills them.
     */
    public static final Table TABLE = new Table(BaseDbActivityLogEvent.class, PROPERTIES, "activity_log_event", null);

    public static final LongProperty rowId;

    public static final LongProperty sessionId;

    public static final IntegerProperty eventOrder;

    public static final LongProperty start;

    public static final LongProperty duration;

    public static final BooleanProperty complete;

    public static final StringProperty payload;

    public static final BooleanProperty fileUploaded;

    public static final EnumProperty<ActivityLogEventType> eventType;

    public static final LongProperty fileRelatedLength;

    public static final LongProperty fileRelatedDuration;

    public static final StringProperty fileName;

    public static final LongProperty referenceId;

    static {
        // TABLE's initializer sits above this block in the source, so it has already run and
        // getName() can be read here.
        TableModelName tableModelName = new TableModelName(BaseDbActivityLogEvent.class, TABLE.getName());
        rowId = new LongProperty(tableModelName, "rowid"); //$NON-NLS-1$
        sessionId = new LongProperty(tableModelName, "sessionId");
        eventOrder = new IntegerProperty(tableModelName, "eventOrder");
        start = new LongProperty(tableModelName, "start");
        // The third argument is the column's schema constraint; columns given none, such as start
        // or fileName, also get no entry in contentValues.
        duration = new LongProperty(tableModelName, "duration","DEFAULT 0");
        complete = new BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
        payload = new StringProperty(tableModelName, "payload", "DEFAULT NULL");
        fileUploaded = new BooleanProperty(tableModelName, "isFileUploaded", "DEFAULT 0");
        // eventType holds text, the enum constant's name, which getEventType converts back with
        // valueOf.
        eventType = new EnumProperty<>(tableModelName, "eventType");
        fileRelatedLength = new LongProperty(tableModelName, "fileRelatedLength","DEFAULT 0");
        fileRelatedDuration = new LongProperty(tableModelName, "fileRelatedDuration","DEFAULT 0");
        fileName = new StringProperty(tableModelName, "fileName");
        referenceId = new LongProperty(tableModelName, "referenceId","DEFAULT NULL");
        // Throwaway instance created while the class initializes
        new BaseDbActivityLogEvent();
    }

    public static final Parcelable.Creator<BaseDbActivityLogEvent> CREATOR = new ModelCreator<>(BaseDbActivityLogEvent.class);
    //</editor-fold>

    public BaseDbActivityLogEvent() {
        super();
    }

    public static final ContentValuesStorage contentValues;

    static {
        // Indexes 0 to 12 follow declaration order and must stay in step with the array length of
        // 13.
        PROPERTIES[0] = rowId;
        PROPERTIES[1] = sessionId;
        PROPERTIES[2] = eventOrder;
        PROPERTIES[3] = start;
        PROPERTIES[4] = duration;
        PROPERTIES[5] = complete;
        PROPERTIES[6] = payload;
        PROPERTIES[7] = fileUploaded;
        PROPERTIES[8] = eventType;
        PROPERTIES[9] = fileRelatedLength;
        PROPERTIES[10] = fileRelatedDuration;
        PROPERTIES[11] = fileName;
        PROPERTIES[12] = referenceId;

        contentValues = new ContentValuesStorage();
        // Columns declared "DEFAULT 0" get 0L here, and the "DEFAULT NULL" column goes through
        // putNull(...). Change a default in both places together.
        contentValues.put(duration.getName(), 0L);
        // complete and fileUploaded are boolean columns, so their DEFAULT 0 is put as false.
        contentValues.put(complete.getName(), false);
        contentValues.putNull(payload.getName());
        contentValues.put(fileUploaded.getName(), false);
        contentValues.put(fileRelatedLength.getName(), 0L);
        contentValues.put(fileRelatedDuration.getName(), 0L);
        contentValues.putNull(referenceId.getName());

        TABLE.setRowIdProperty(rowId);
    }

    @Override
    public final ContentValuesStorage getDefaultValues() {
        // Returns the one static storage shared by every event, so a change to it changes every
        // event's defaults.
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
        return (BaseDbActivityLogEvent) super.clone();
    }

    public final ActivityLogEventType getEventType() {
        String value = get(eventType);
        // A null column gives null; any other string goes through valueOf, which throws
        // IllegalArgumentException when it names no ActivityLogEventType constant.
        return value == null ? null : ActivityLogEventType.valueOf(value);
    }

    public final String getPayload() {
        return get(payload);
    }

    public final String getFileName() {
        return get(fileName);
    }

    public final Long getFileRelatedDuration() {
        // The result is a boxed Long, so callers unboxing it must handle null.
        return get(fileRelatedDuration);
    }

    /** The table under the name the database's schema and upgrade steps use. */
    public static final Table table = TABLE;

    /** The names the activity log's newer callers use for these columns. */
    public static final LongProperty DURATION = duration;
    /**
     * Each alias is the same Property object as its source field: ORDER reads eventOrder,
     * IS_COMPLETE and IS_MEDIA_READY both read isComplete, and CAPTURE_TIME reads referenceId.
     */
    public static final IntegerProperty ORDER = eventOrder;
    public static final BooleanProperty IS_COMPLETE = complete;
    public static final BooleanProperty IS_MEDIA_READY = complete;
    public static final LongProperty FILE_RELATED_LENGTH = fileRelatedLength;
    public static final LongProperty CAPTURE_TIME = referenceId;
}
