/*
 * Holds night-mode audio state for one listener: a muted flag, a last volume, a delayed mute task
 * and a repeating timer started in the constructor. release stops the task and the timer and drops
 * the listener reference.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.SmartTimer;
import com.eldalix.ttm.backend.common.utils.DelayedTask;

import java.util.concurrent.TimeUnit;

public class NightModeDelayedAudio implements ManualRelease {
    /**
     * Fifteen seconds in milliseconds, computed once in the static block.
     */
    public static final long MUTE_DELAY_MILLIS;
    public static final UserDefaults userDefaults;
    public int lastVolume = -1;
    public Listener listener;
    public final SmartTimer timer = new SmartTimer("nightModeDelayedAudio");
    public final DelayedTask muteTask = new DelayedTask("delayedMute");
    public boolean muted = false;

    public interface Listener {
        void onMuteChanged(boolean muted);

        void onVolumeChanged(int volume);
    }

    static {
        TMLog.getLogger(NightModeDelayedAudio.class, LogLevel.DEFAULT.level);
        userDefaults = UserDefaults.getInstance();
        MUTE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(15L);
    }

    public NightModeDelayedAudio(Listener listener) {
        this.listener = listener;
        // Repeating one-second timer.
        this.timer.schedule(new ParentStationTaskRunnable(this, 19, listener), 1000L, true);
    }

    @Override
    public final void release() {
        this.muteTask.release();
        this.timer.release();
        this.listener = null;
    }
}
