/*
 * SquiDB model for the "activity_log_session" table with eleven columns: row id, avatar id, upload
 * and completion flags, start date, duration, monitoring and storage ids, device name, a version
 * number and a freemium flag. The static block builds each Property, fills the shared properties
 * array by column index, and mirrors the SQL DEFAULT clauses into defaultValues. The read
 * accessors return boxed values taken from the model through j.
 */
package com.eldalix.ttm.backend.database.model;

import android.os.Parcelable;

import com.yahoo.squidb.android.AndroidTableModel;
import com.yahoo.squidb.android.ContentValuesStorage;
import com.yahoo.squidb.android.ModelCreator;
import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.TableModel;
import com.yahoo.squidb.data.ValuesStorage;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Table;
import com.yahoo.squidb.sql.TableModelName;

public class BaseDbActivityLogSession extends AndroidTableModel {

    /**
     * Eleven slots; indices 0 to 10 are assigned in the static block and define the column order.
     */
    public static final Property<?>[] properties = new Property[11];
    public static final Table table = new Table(BaseDbActivityLogSession.class, properties, "activity_log_session", null, null);

    public static final Property.LongProperty rowId;
    public static final Property.LongProperty avatarId;
    public static final Property.BooleanProperty structureUploaded;
    public static final Property.BooleanProperty isComplete;
    public static final Property.LongProperty startDate;
    public static final Property.LongProperty duration;
    public static final Property.StringProperty monitoringId;
    public static final Property.StringProperty deviceName;
    public static final Property.IntegerProperty version;
    public static final Property.StringProperty storageId;
    public static final Property.BooleanProperty isFreemium;

    /**
     * Seeded with false for structureUploaded, isComplete and isFreemium and with null for
     * duration and storageId, matching their SQL DEFAULT clauses; avatarId, startDate,
     * monitoringId, deviceName and version get no entry.
     */
    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbActivityLogSession> CREATOR;

    static {
        TableModelName tableModelName = new TableModelName(BaseDbActivityLogSession.class, table.h());
        rowId = new Property.LongProperty(tableModelName, "rowid");
        avatarId = new Property.LongProperty(tableModelName, "avatarId");
        // SQLite has no boolean type, so DEFAULT 0 means false, which is also the value seeded
        // into defaultValues for this flag.
        structureUploaded = new Property.BooleanProperty(tableModelName, "structureUploaded", "DEFAULT 0");
        isComplete = new Property.BooleanProperty(tableModelName, "isComplete", "DEFAULT 0");
        startDate = new Property.LongProperty(tableModelName, "startDate");
        // Here duration defaults to NULL, not 0 as in the event table, so the default entry for a
        // session's duration is null.
        duration = new Property.LongProperty(tableModelName, "duration", "DEFAULT NULL");
        monitoringId = new Property.StringProperty(tableModelName, "monitoringId");
        deviceName = new Property.StringProperty(tableModelName, "deviceName");
        version = new Property.IntegerProperty(tableModelName, "version");
        // The storage id also defaults to NULL, in both the SQL clause and defaultValues.
        storageId = new Property.StringProperty(tableModelName, "storageId", "DEFAULT NULL");
        isFreemium = new Property.BooleanProperty(tableModelName, "isFreemium", "DEFAULT 0");
        defaultValues = new ContentValuesStorage();
        CREATOR = new ModelCreator<>(BaseDbActivityLogSession.class);

        properties[0] = rowId;
        properties[1] = avatarId;
        properties[2] = structureUploaded;
        properties[3] = isComplete;
        properties[4] = startDate;
        properties[5] = duration;
        properties[6] = monitoringId;
        properties[7] = deviceName;
        properties[8] = version;
        properties[9] = storageId;
        properties[10] = isFreemium;

        ((ContentValuesStorage) defaultValues).c.put(structureUploaded.h(), false);
        ((ContentValuesStorage) defaultValues).c.put(isComplete.h(), false);
        ((ContentValuesStorage) defaultValues).c.putNull(duration.h());
        ((ContentValuesStorage) defaultValues).c.putNull(storageId.h());
        ((ContentValuesStorage) defaultValues).c.put(isFreemium.h(), false);
        table.o(rowId);
    }

    @Override
    public ValuesStorage l() {
        return defaultValues;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return (BaseDbActivityLogSession) super.f_4();
    }

    @Override
    public AbstractModel f_4() {
        return (BaseDbActivityLogSession) super.f_4();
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

    public Long getAvatarId() {
        return j(avatarId);
    }

    public Long getStartDate() { return j(startDate); }

    public Long getDuration() {
        return j(duration);
    }

    public String getMonitoringId() {
        return j(monitoringId);
    }

    public String getStorageId() {return j(storageId);}

    /**
     * Returns the boxed Boolean as read, so callers that unbox it must expect the stored or
     * default value.
     */
    public Boolean getIsFreemium() { return j(isFreemium); }
}
