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
 * Row model for the "cloud_settings" table: one setting of the cloud account per key (unique
 * index cloudSettingsKey), its string value, and whether the value has reached the server. A row
 * changed locally is unsynced; while a sync is under way it carries that sync's id.
 */
public class BaseDbCloudSettings extends AndroidTableModel {

    public static final Property.LongProperty rowId;
    public static final Property.StringProperty key;
    public static final Property.StringProperty value;
    public static final Property.BooleanProperty SYNCED;
    public static final Property.LongProperty SYNC_ID;

    /**
     * Five slots in the order rowId, key, value, SYNCED, SYNC_ID.
     */
    public static final Property<?>[] PROPERTIES = new Property<?>[5];

    public static final Table table = new Table(BaseDbCloudSettings.class, PROPERTIES, "cloud_settings", null, null);

    static {
        TableModelName tableModelName = new TableModelName(BaseDbCloudSettings.class, table.getName());

        rowId = new Property.LongProperty(tableModelName, "rowid");
        key = new Property.StringProperty(tableModelName, "key");
        value = new Property.StringProperty(tableModelName, "value");
        SYNCED = new Property.BooleanProperty(tableModelName, "synced", "DEFAULT 0");
        SYNC_ID = new Property.LongProperty(tableModelName, "syncId");

        defaultValues = new ContentValuesStorage();
        BaseDbCloudSettings.defaultValues.put(SYNCED.getName(), false);

        CREATOR = new ModelCreator<BaseDbCloudSettings>(BaseDbCloudSettings.class);

        PROPERTIES[0] = rowId;
        PROPERTIES[1] = key;
        PROPERTIES[2] = value;
        PROPERTIES[3] = SYNCED;
        PROPERTIES[4] = SYNC_ID;

        table.setRowIdProperty(rowId);
    }

    public static final ValuesStorage defaultValues;
    public static final Parcelable.Creator<BaseDbCloudSettings> CREATOR;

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
        return (BaseDbCloudSettings) super.clone();
    }
}
