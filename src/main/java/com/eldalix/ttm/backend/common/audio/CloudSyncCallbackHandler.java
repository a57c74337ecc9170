/*
 * Does two jobs with one long value. call reports a playback position to OGG player or lullaby
 * listeners according to type. done ends a cloud settings sync request, using value as the sync id
 * and ignoring type. On success, done marks matching unsynced rows as synced and applies the
 * returned settings, then clears the in-progress flag and signals completion. On failure, it
 * clears the flag and reports the exception.
 */
package com.eldalix.ttm.backend.common.audio;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.database.model.BaseDbCloudSettings;
import com.eldalix.ttm.backend.common.database.model.DbCloudSettings;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationLullabyPlayerController;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Property;
import com.yahoo.squidb.sql.Query;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudSyncCallbackHandler
implements SafeListener.SafeListenerCallback,
IParseFunctionCallback,
MulticastListener.MulticastListenerCallback {
    public final int type;
    public final long value;
    public final ManualRelease owner;

    public CloudSyncCallbackHandler(ManualRelease owner, long value, int type) {
        this.type = type;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void call(Object object) {
        // Type 0 converts to milliseconds for an OGG listener, while other types pass value
        // unchanged, together with the controller, to the lullaby listener.
        switch (type) {
            default: {
                ParentStationLullabyPlayerController controller = (ParentStationLullabyPlayerController) owner;
                StationLullabyPlayerListener listener = (StationLullabyPlayerListener) object;
                listener.onPositionChanged(controller, value);
                return;
            }
            case 0:
        }
        OggPlayer.AudioFilePlayerListener listener = (OggPlayer.AudioFilePlayerListener) object;
        // position in samples at 48 kHz, reported in milliseconds
        listener.onPlaybackProgress((int) (value / 48000.0F * 1000.0F));
    }

    @Override
    public final void done(JSONObject result, ParseException exception) {
        CloudSettings settings = (CloudSettings) this.owner;
        AtomicBoolean syncInProgress = settings.syncInProgress;
        Logger logger = CloudSettings.LOGGER;
        if (exception == null) {
            CloudAccountSyncManager.instance.itemChanged(CommonCloudAccountSyncItemConfiguration.CLOUD_SETTINGS);
            MonitorsDatabase database = settings.database;
            Property[] properties = BaseDbCloudSettings.PROPERTIES;
            Query query = new Query(properties);
            // Only rows that are still unsynced and tagged with this request's sync id are
            // cleared, so rows with any other sync id stay pending.
            query.where(BaseDbCloudSettings.SYNCED.isFalse());
            Property.LongProperty field = BaseDbCloudSettings.SYNC_ID;
            long syncId = this.value;
            query.where(field.eq(syncId));
            for (DbCloudSettings pending : database.queryModels(DbCloudSettings.class, query)) {
                pending.set(BaseDbCloudSettings.SYNCED, Boolean.TRUE);
                // Clearing SYNC_ID along with the flag means a second response with the same id
                // matches no rows.
                pending.set(BaseDbCloudSettings.SYNC_ID, null);
                database.persist(pending);
            }
            try {
                // If "result" is missing or is not an object, JSONException is only logged, and
                // the flag is still cleared and onSyncFinished still runs.
                settings.applySettings(syncId, result.getJSONObject("result"));
            }
            catch (JSONException e) {
                logger.warning("JSON parse error");
            }
            // In both branches the flag is reset before the finishing callback, so code run from
            // that callback sees no sync in progress.
            syncInProgress.set(false);
            settings.onSyncFinished();
        } else {
            logger.warning("CloudSettings sync error " + exception);
            syncInProgress.set(false);
            settings.reportSyncResult(exception);
        }
    }
}
