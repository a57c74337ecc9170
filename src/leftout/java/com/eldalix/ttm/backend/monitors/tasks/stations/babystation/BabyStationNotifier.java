/*
 * Adapter that lets one BabyStation answer several callback interfaces: multicast listener calls,
 * processed and encoded video frames, and received remote settings. As a multicast callback, the
 * kind chosen at construction decides which listener type each registered object is cast to before
 * it gets the station's current state. Both frame callbacks hand their work to the shared
 * background executor, so the calling thread never runs the follow-up task itself.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.VideoProcessor;
import com.eldalix.ttm.backend.common.video.VideoEncoderCallback;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsSendProvider;

import pb.PbComm;

public final class BabyStationNotifier implements BabyStationSettingsSendProvider, VideoProcessor, VideoEncoderCallback, SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback {
    /**
     * Read only by call: kind 3 treats each listener as a BabyStationListener, and any other value
     * as a BabyStationStateListener. The frame and settings callbacks ignore it.
     */
    public final int kind;
    public final BabyStation station;

    public BabyStationNotifier(BabyStation babyStation, int i) {
        this.kind = i;
        this.station = babyStation;
    }

    @Override // com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener.MulticastListenerCallback
    public final void call(Object obj) {
        switch (this.kind) {
            case 3:
                ((BabyStationListener) obj).onStateChanged(this.station.currentState);
                return;
            default:
                ((BabyStationStateListener) obj).onStateChanged(this.station.currentState);
                return;
        }
    }

    @Override
    public final void onProcessed(Object obj, Object obj2, boolean z) {
        LogLevel logLevel = BabyStation.LOG_LEVEL;
        BabyStation babyStation = this.station;
        // The frame is retained with the shared frame tracker before the hand-off, because
        // ActivityLogCompletionTask runs later on another thread.
        CommonPlatformClasses.getInstance().videoFrameTracker.retain(obj);
        DefinedThreads.BACKGROUND_EXECUTOR.execute(new ActivityLogCompletionTask(babyStation, obj, obj2, z));
    }

    @Override
    public final void onSettingsReceived(PbComm.DataRemoteSettings dataRemoteSettings) {
        LogLevel logLevel = BabyStation.LOG_LEVEL;
        // The incoming settings object is never read; receiving settings only prompts the station
        // to send its own.
        this.station.sendSettings(null);
    }

    public final void onEncoded(Object obj) {
        LogLevel logLevel = BabyStation.LOG_LEVEL;
        BabyStation babyStation = this.station;
        // Work on the encoded frame is queued on the background executor rather than run on the
        // encoder's calling thread.
        DefinedThreads.BACKGROUND_EXECUTOR.execute(new EncodedFrameTask(babyStation, 1, obj));
    }
}
