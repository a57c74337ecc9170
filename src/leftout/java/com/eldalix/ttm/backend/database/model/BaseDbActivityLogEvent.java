/*
 * Maps the "activity_log_event" table to a SquiDB model with twelve columns. The static block
 * derives the table model name, creates each Property (several with a SQL DEFAULT clause), and
 * places them into the shared properties array in column order. It then seeds defaultValues with
 * the same defaults the SQL clauses declare, so a new model and a newly inserted row start from
 * matching values. The getters each read one column, and getEventType turns the stored enum name
 * back into an ActivityLogEventType.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.eldalix.ttm.backend.app.types.ActivityLogEventType;
import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbActivityLogEvent extends AndroidTableModel {

    /**
     * Created empty and handed to the Table on the next line; the static block fills slots 0 to 11
     * afterwards, so each property's index is its column position.
     */
    public static final Property<?>[] properties = new Property[12];
    public static final Table table = new Table(BaseDbActivityLogEvent.class, properties, "activity_log_event", null, null);

    public static final Property.LongProperty rowId;
    public static final Property.LongProperty sessionId;
    public static final Property.IntegerProperty eventOrder;
    public static final Property.LongProperty start;
    public static final Property.LongProperty duration;
    public static final Property.BooleanProperty isComplete;
    public static final Property.StringProperty payload;
    public static final Property.BooleanProperty fileUploaded;
    public static final Property.EnumProperty<ActivityLogEventType> eventType;
    public static final Property.LongProperty fileRelatedLength;
    public static final Property.LongProperty fileRelatedDuration;
    public static final Property.StringProperty fileName;

    /**
     * Filled at the end of the static block: duration, fileRelatedLength and fileRelatedDuration
     * get 0, isComplete and fileUploaded get false, and payload gets null, matching their SQL
     * DEFAULT clauses; sessionId, eventOrder, start, eventType and fileName get no entry.
     */
    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbActivityLogEvent> CREATOR;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbActivityLogEvent.class, table.h());
        rowId = new Property.LongProperty(tableModelName, "rowid");
        sessionId = new Property.LongProperty(tableModelName, "sessionId");
        eventOrder = new Property.IntegerProperty(tableModelName, "eventOrder");
        start = new Property.LongProperty(tableModelName, "start");
        // The third argument is the column's SQL constraint text; this DEFAULT 0 is repeated as 0L
        // in defaultValues.
        duration = new Property.LongProperty(tableModelName, "duration", "DEFAULT 0");
        // SQLite has no boolean type, so DEFAULT 0 stands for false, which is the value seeded
        // into defaultValues below.
        isComplete = new Property.BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
        payload = new Property.StringProperty(tableModelName, "payload", "DEFAULT NULL");
        // The Java field is fileUploaded, but the SQL column it maps to is named isFileUploaded.
        fileUploaded = new Property.BooleanProperty(tableModelName, "isFileUploaded", "DEFAULT 0");
        // Holds the enum constant's name as a string; it has no SQL default and no entry in
        // defaultValues.
        eventType = new Property.EnumProperty<>(tableModelName, "eventType");
        fileRelatedLength = new Property.LongProperty(tableModelName, "fileRelatedLength", "DEFAULT 0");
        fileRelatedDuration = new Property.LongProperty(tableModelName, "fileRelatedDuration", "DEFAULT 0");
        fileName = new Property.StringProperty(tableModelName, "fileName");
        defaultValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbActivityLogEvent.class);

        properties[0] = rowId;
        properties[1] = sessionId;
        properties[2] = eventOrder;
        properties[3] = start;
        properties[4] = duration;
        properties[5] = isComplete;
        properties[6] = payload;
        properties[7] = fileUploaded;
        properties[8] = eventType;
        properties[9] = fileRelatedLength;
        properties[10] = fileRelatedDuration;
        properties[11] = fileName;

        ((ContentValuesStorage) defaultValues).c.put(duration.h(), 0L);
        ((ContentValuesStorage) defaultValues).c.put(isComplete.h(), false);
        ((ContentValuesStorage) defaultValues).c.putNull(payload.h());
        ((ContentValuesStorage) defaultValues).c.put(fileUploaded.h(), false);
        ((ContentValuesStorage) defaultValues).c.put(fileRelatedLength.h(), 0L);
        ((ContentValuesStorage) defaultValues).c.put(fileRelatedDuration.h(), 0L);
        table.o(rowId);
    }

    @Override
    public ValuesStorage l() {
        return defaultValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (BaseDbActivityLogEvent) super.f_4();
    }

    @Override
    public AbstractModel f_4() {
        return (BaseDbActivityLogEvent) super.f_4();
    }

    @Override
    public long u() {
        return super.u();
    }

    @Override
    public Property.LongProperty v() {
        return rowId;
    }

    @Override
    public TableModel w(long id) {
        super.w(id);
        return this;
    }

    public Long getDuration() {
        return j(duration);
    }

    public Long getFileRelatedDuration() {
        return j(fileRelatedDuration);
    }

    /**
     * A null stored name gives null; a stored name that matches no ActivityLogEventType constant
     * makes valueOf throw IllegalArgumentException.
     */
    public ActivityLogEventType getEventType(){
        String eventTypeName = j(eventType);
        return eventTypeName == null ? null : ActivityLogEventType.valueOf(eventTypeName);
    }

    public String getPayload(){
        return j(payload);
    }

    public String getFileName() {
        return j(fileName);
    }
}
