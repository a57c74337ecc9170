/*
 * Defines the monitors SQLite schema on top of the common one and migrates older databases to it.
 * getTables and getIndexes return the parent's tables and indexes followed by the monitors ones.
 * upgradeDatabase walks a chain of version steps, each adding columns, tables or indexes through
 * the parent's try helpers. The avatars step also rewrites data, copying each avatar's breed into
 * a JSON column.
 */
package com.eldalix.ttm.backend.monitors.app;

import android.database.CursorWrapper;

import com.google.common.collect.ObjectArrays;
import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbAppLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbCache;
import com.eldalix.ttm.backend.common.database.model.BaseDbCloudSettings;
import com.eldalix.ttm.backend.common.database.model.BaseDbConnectionLog;
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice;
import com.eldalix.ttm.backend.common.database.model.BaseDbSchedulerTask;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserDefaults;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogEvent;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbActivityLogSession;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbCommand;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbNightLightImage;
import com.yahoo.squidb.android.SQLiteDatabaseAdapter;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Table;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorsDatabase extends CommonDatabase {

    public static final Logger logger = TMLog.getLogger(MonitorsDatabase.class, LogLevel.DEFAULT.level);

    @Override
    public final void upgradeDatabase(@Nonnull SQLiteDatabaseAdapter db, int oldVersion) {
        // The steps are independent ifs, not else-ifs, so every step whose bound is at least
        // oldVersion runs, in order; for example, oldVersion 12 skips the blocks up to 11 and runs
        // the steps for 12 through 20, ending with previewMode.
        if (oldVersion <= 3) {
            tryAddColumn(BaseDbUserDefaults.columnAddedInVersion4);
        }
        if (oldVersion <= 4) {
            // add moreDataJson to avatars and move each avatar's breed into it

            tryAddColumn(BaseDbAvatar.moreDataJson);
            // Reads every avatar row, after the new column has been added, and looks up serverId
            // and breed by column name.
            CursorWrapper curUpdate = db.rawQuery("SELECT * from avatars", new Object[0]);

            while (curUpdate.moveToNext()) {
                String serverId = curUpdate.getString(curUpdate.getColumnIndex("serverId"));
                String breed = curUpdate.getString(curUpdate.getColumnIndex("breed"));

                // Wraps the breed as a one-key JSON object; with org.json a null breed removes the
                // key, so the stored text becomes {}.
                JSONObject moreDataJson = new JSONObject();
                try {
                    moreDataJson.put("breed", breed);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rows are matched by serverId, so avatars sharing a serverId all end up with the
                // JSON built for the last of them.
                db.execSQL("UPDATE avatars SET moreDataJson = ? WHERE serverId = ?", new Object[]{moreDataJson.toString(), serverId});
            }

            curUpdate.close();
        }
        if (oldVersion <= 6) {
            // UPGRADE FROM VERSION 6 to 7 (add table for Lullabies)
            tryCreateTable(BaseDbLullaby.table);
        }
        if (oldVersion <= 7) {
            // UPGRADE FROM VERSION 7 to 8 (add table for NightLightImage)
            tryCreateTable(BaseDbNightLightImage.table);
        }
        if (oldVersion <= 8) {
            // upgrade from version 8 to 9
            tryCreateTable(BaseDbConnectionLog.table);
        }
        if (oldVersion <= 9) {
            // upgrade from version 9 to 10
            tryCreateTable(BaseDbAppLog.table);
        }
        if (oldVersion <= 11) {
            // upgrade from version 11 to 12
            tryAddColumn(BaseDbActivityLogEvent.fileRelatedDuration);
        }
        if (oldVersion <= 12) {
            // upgrade from 12 to 13
            tryAddColumn(BaseDbActivityLogSession.columnAddedInVersion13);
        }
        if (oldVersion <= 13) {
            // upgrade from version 13 to 14
            tryAddColumn(BaseDbActivityLogSession.freemium);
        }
        if (oldVersion <= 14) {
            // upgrade from version 14 to 15
            tryCreateTable(BaseDbCloudSettings.table);
        }
        if (oldVersion <= 15) {
            // upgrade from version 15 to 16
            tryAddColumn(BaseDbActivityLogEvent.referenceId);
        }
        if (oldVersion <= 16) {
            // upgrade from version 16 to 17
            tryCreateTable(BaseDbCache.table);
            tryAddColumn(BaseDbAvatar.columnAddedInVersion17);
        }
        // The device table is created before deviceXmppLoginIndex refers to it. Indexes flagged
        // true are unique, so cache keys, cloud settings keys, xmppLogin values and user default
        // key names may each appear only once.
        if (oldVersion <= 18) {
            // upgrade from version 18 to 19
            Table table = BaseDbDevice.table;
            tryCreateTable(table);
            // Uses the same name, table and column as the index returned by getIndexes, so
            // upgraded and fresh databases end with the same session index.
            tryCreateIndex("activityLogSessionIndex", BaseDbActivityLogEvent.table, false,
                    BaseDbActivityLogEvent.sessionId);
            tryCreateIndex("cacheKeyIndex", BaseDbCache.table, true,
                    BaseDbCache.key);

            tryCreateIndex("cloudSettingsKey", BaseDbCloudSettings.table, true,
                    BaseDbCloudSettings.key);

            tryCreateIndex("deviceXmppLoginIndex", table, true,
                    BaseDbDevice.xmppLogin);

            tryCreateIndex("userDefaultsKeyNameIndex", BaseDbUserDefaults.table, true,
                    BaseDbUserDefaults.keyName);

            tryCreateTable(BaseDbSchedulerTask.table);
        }
        if (oldVersion <= 19) {
            // upgrade from version 19 to 20
            tryAddColumn(BaseDbUserSubscription.columnAddedInVersion20);
        }
        if (oldVersion <= 20) {
            // upgrade from version 20 to 21
            String message = "Upgrading database from version " + oldVersion + " to " + 21;
            logger.info(message);
            tryAddColumn(BaseDbAvatar.previewMode);
        }
    }

    @Override
    public final Index[] getIndexes() {
        // ObjectArrays.concat returns a new array holding the parent's indexes followed by the
        // session-id index on activity log events.
        return (Index[]) ObjectArrays.concat(super.getIndexes(), new Index[]{
                new Index("activityLogSessionIndex", BaseDbActivityLogEvent.table, false,
                        BaseDbActivityLogEvent.sessionId)
        }, Index.class);
    }

    @Nullable
    @Override
    public final Table[] getTables() {
        // Uses the same concat pattern: the parent's tables are followed by the six monitors
        // tables. Of these, lullabies and night light images are also created by the upgrade steps
        // for old versions up to 6 and 7.
        return (Table[]) ObjectArrays.concat(super.getTables(), new Table[]{
                BaseDbAvatar.table,
                BaseDbCommand.table,
                BaseDbActivityLogSession.table,
                BaseDbActivityLogEvent.table,
                BaseDbLullaby.table,
                BaseDbNightLightImage.table
        }, Table.class);
    }

    /**
     * Left empty: this subclass adds no initialization step of its own.
     */
    @Override
    public final void initializeDatabase() {
    }
}
