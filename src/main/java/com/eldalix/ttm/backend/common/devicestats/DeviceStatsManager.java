package com.eldalix.ttm.backend.common.devicestats;

import com.eldalix.android.ttmonitor.ui.settings.parent_station.ActionRunnable;
import com.eldalix.ttm.backend.common.app.CommonApp;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.DeviceStats;

/**
 * Sends this device's statistics (pb.DeviceStats) to its XMPP server every
 * "send_device_stats_every" minutes of the remote config; providers add their own values.
 */
public class DeviceStatsManager {

    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(DeviceStatsManager.class, LOG_LEVEL.level);

    /**
     * Key of the app's focus state in the extras.
     */
    public static final String APP_FOCUS_KEY = "appFocus";

    public final long startTimeMillis = System.currentTimeMillis();
    public final MulticastListener<CustomStatsProvider> statsProviders = new MulticastListener<>();
    public final SmartTimer sendTimer = new SmartTimer("timer.deviceStats");

    /**
     * Adds platform values to the message and to its JSON extras.
     */
    public interface CustomStatsProvider {
        void addCustomStats(@Nonnull DeviceStats.CurrentStateMessage.Builder builder, @Nonnull JSONObject additionalData);
    }

    /**
     * Sends every "send_device_stats_every" minutes from now on; a missing or non-positive value
     * stops sending.
     */
    public static void refreshFromRemoteConfig(@Nonnull DeviceStatsManager manager) {
        long minutes = CommonApp.getInstance().getRemoteConfig().getConfigMap().getInt("send_device_stats_every", -1);
        synchronized (manager.sendTimer.lock) {
            manager.sendTimer.stopIfRunning();
            if (minutes > 0L) {
                manager.sendTimer.setTask(new ActionRunnable(11, manager), TimeUnit.MINUTES.toMillis(minutes));
                manager.sendTimer.start();
            }
        }
    }
}
