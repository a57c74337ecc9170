package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.utils.DateUtils;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayer;
import com.eldalix.ttm.backend.monitors.tasks.lullabies.player.StationLullabyPlayerListener;

/**
 * A merged parent station listener callback. Type 0 tells a lullaby player listener that the
 * player (target) failed with the error (arg); type 1 tells a multi parent station listener that
 * the current session changed from target to arg; type 3 tells a state proxy listener the time
 * since the activity at target (ms) and its type (arg). Run, type 4 has the background online mode
 * (target) handle the app focus state (arg) while it still holds its session and provider.
 */
public final class VideoProcessingTask implements MulticastListener.MulticastListenerCallback, Runnable {

    public final Object target;

    public final int type;

    public final Object arg;

    public VideoProcessingTask(Object target, int type, Object arg) {
        this.target = target;
        this.type = type;
        this.arg = arg;
    }

    @Override
    public final void call(Object obj) {
        switch (this.type) {
            case 0:
                ((StationLullabyPlayerListener) obj).onPlaybackFailed((StationLullabyPlayer) this.target, (Exception) this.arg);
                return;
            case 1:
                ((MultiParentStationListener) obj).onCurrentSessionChanged((ParentToBabySession) this.target, (ParentToBabySession) this.arg);
                return;
            case 3:
                ((ParentStationStateProxy.UpdateListener) obj).onRecentActivityUpdated(DateUtils.elapsedSince((Long) this.target), (RecentActivityProcessor.RecentActivityType) this.arg);
                return;
        }
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 4:
                ParentToBabySessionBackgroundOnlineMode mode = (ParentToBabySessionBackgroundOnlineMode) this.target;
                mode.session.ifPresent(s -> mode.provider.ifPresent(p -> ParentToBabySessionBackgroundOnlineMode.onAppFocusChanged(mode, s, (AppFocus.State) this.arg, p)));
                return;
        }
    }
}
