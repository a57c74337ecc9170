/*
 * Delivers a VideoScaling value to sessions, video quality settings listeners or video listeners,
 * depending on kind. For a session it calls no listener itself. Instead it rebroadcasts a new
 * dispatcher with kind 2 to the session's video listeners, which then reaches
 * onVideoScalingChanged on each of them.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling;
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverVideoListener;

public final class VideoScalingDispatcher implements AbstractStation.EachStationCallback, SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {
    // Selects which target the scaling is passed on to.
    public final int kind;
    public final VideoScaling scaling;

    @Override
    public final void call(Object obj) {
        // Kind 0 expects a ParentToBabySession, 1 a VideoQualitySettingsListener, and any other
        // value a ParentStationVideoListener. A mismatched object fails the cast.
        switch (kind) {
            case 0:
                ((ParentToBabySession) obj).video.listeners.notifyListeners(new VideoScalingDispatcher(scaling, 2));
                return;
            case 1:
                ((VideoSettings.VideoQualitySettingsListener) obj).onScalingChanged(scaling);
                return;
            default:
                ReceiverVideoListener listener = (ParentStationVideoListener) obj;
                listener.onVideoScalingChanged(scaling);
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        call(obj);
    }

    public VideoScalingDispatcher(VideoScaling videoScaling, int kind) {
        this.kind = kind;
        this.scaling = videoScaling;
    }
}
