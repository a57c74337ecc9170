package com.eldalix.ttm.backend.common.tasks.cloudsettings;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import app.push.ConnectionSuccessHandler;
import com.eldalix.ttm.backend.common.audio.CloudSyncCallbackHandler;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.database.model.BaseDbCloudSettings;
import com.eldalix.ttm.backend.common.database.model.DbCloudSettings;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the cloud account shared by all its devices: string values under keys, kept in the
 * cloud_settings table. A value set here is unsynced until the server has taken it; the server
 * answers each sync with the account's settings, and values another device changed are stored and
 * reported to the RemotelyChangedListeners with the keys that changed.
 */
public class CloudSettings implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(CloudSettings.class, LOG_LEVEL.level);

    public interface RemotelyChangedListener {
        void onRemotelyChanged(ImmutableSet<String> changedPaths);
    }

    public final MonitorsDatabase database;
    public final AtomicBoolean syncInProgress = new AtomicBoolean(false);
    public final MulticastListener<RemotelyChangedListener> listenerRegistry = new MulticastListener<>();
    public final List<ErrorCallback> syncCallbacks = new CopyOnWriteArrayList<>();

    public CloudSettings(AppSession session) {
        database = (MonitorsDatabase) CommonDatabase.getDatabase();
        // Every XMPP connection brings the settings up to date.
        session.xmppClient.xmppConnection.connectListeners.addListener(new ConnectionSuccessHandler(0, this));
    }

    @Nullable
    private DbCloudSettings find(String key) {
        return database.fetchByCriterion(DbCloudSettings.class, BaseDbCloudSettings.key.eq(key));
    }

    @Nullable
    public String getString(String key) {
        DbCloudSettings row = find(key);
        return row == null ? null : row.get(BaseDbCloudSettings.value);
    }

    /**
     * Stores the value as a local change: unsynced, and outside any sync already under way, so
     * the next sync sends it.
     */
    public void putString(String key, @Nullable String value) {
        DbCloudSettings row = find(key);
        if (row == null) {
            row = new DbCloudSettings();
            row.set(BaseDbCloudSettings.key, key);
        }
        row.set(BaseDbCloudSettings.value, value);
        row.set(BaseDbCloudSettings.SYNCED, Boolean.FALSE);
        row.set(BaseDbCloudSettings.SYNC_ID, null);
        database.persist(row);
    }

    private List<DbCloudSettings> unsynced() {
        return database.queryModels(DbCloudSettings.class,
                new Query(BaseDbCloudSettings.PROPERTIES).where(BaseDbCloudSettings.SYNCED.isFalse()));
    }

    public void refresh() {
        syncToServer();
    }

    /**
     * Sends the unsynced values, tagged with a new sync id, and applies the settings the server
     * answers with. Only one sync runs at a time.
     */
    public void syncToServer() {
        if (!syncInProgress.compareAndSet(false, true)) {
            return;
        }
        final long syncId = System.currentTimeMillis();
        JSONObject values = new JSONObject();
        try {
            for (DbCloudSettings row : unsynced()) {
                row.set(BaseDbCloudSettings.SYNC_ID, syncId);
                database.persist(row);
                values.put(row.get(BaseDbCloudSettings.key), row.get(BaseDbCloudSettings.value) == null
                        ? JSONObject.NULL : row.get(BaseDbCloudSettings.value));
            }
        } catch (JSONException e) {
            LOGGER.warning("JSON error " + e);
        }
        ParseCloud.callFunction("syncCloudSettings", ImmutableMap.<String, Object>of("settings", values),
                new CloudSyncCallbackHandler(this, syncId, 1), true);
    }

    /**
     * Syncs as syncToServer() does; the callback hears null once no unsynced value is left after a
     * sync's answer, or the error of a failed sync.
     */
    public void syncToServer(@Nullable ErrorCallback callback) {
        if (callback != null) {
            syncCallbacks.add(callback);
        }
        syncToServer();
    }

    /**
     * Stores the server's values. A key changed here since the sync started keeps the local value,
     * which the next sync sends; the keys whose stored value the server changed go to the listeners.
     */
    public void applySettings(long syncId, JSONObject result) {
        Set<String> changed = new HashSet<>();
        Iterator<String> keys = result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = result.isNull(key) ? null : result.optString(key);
            DbCloudSettings row = find(key);
            if (row != null && !Boolean.TRUE.equals(row.get(BaseDbCloudSettings.SYNCED))) {
                continue;
            }
            if (row != null && Objects.equals(row.get(BaseDbCloudSettings.value), value)) {
                continue;
            }
            if (row == null) {
                row = new DbCloudSettings();
                row.set(BaseDbCloudSettings.key, key);
            }
            row.set(BaseDbCloudSettings.value, value);
            row.set(BaseDbCloudSettings.SYNCED, Boolean.TRUE);
            database.persist(row);
            changed.add(key);
        }
        if (LOG_LEVEL.isVerbose()) {
            LOGGER.fine("Sync " + syncId + " changed " + changed);
        }
        if (!changed.isEmpty()) {
            listenerRegistry.dispatch(listener -> listener.onRemotelyChanged(ImmutableSet.copyOf(changed)));
        }
    }

    /**
     * Values set while the sync was under way are sent by another sync; once none is left, the
     * kept sync callbacks hear null.
     */
    public void onSyncFinished() {
        if (!unsynced().isEmpty()) {
            syncToServer();
        } else {
            reportSyncResult(null);
        }
    }

    /**
     * Hands the result (null, or a failed sync's error) to every callback kept by
     * syncToServer(callback), each once, and drops them.
     */
    public void reportSyncResult(@Nullable Exception e) {
        for (ErrorCallback callback : syncCallbacks) {
            if (syncCallbacks.remove(callback)) {
                callback.onError(e);
            }
        }
    }

    @Override
    public void release() {
        listenerRegistry.release();
    }
}
