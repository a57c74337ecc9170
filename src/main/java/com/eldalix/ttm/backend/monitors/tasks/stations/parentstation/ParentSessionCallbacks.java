package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.common.tasks.stations.MotionState;
import com.eldalix.ttm.backend.common.tasks.stations.ReceiverMotionHandler;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsSendProvider;

import pb.PbComm;

public final class ParentSessionCallbacks implements ReceiverMotionHandler.ProcessMotionStateChange, BabyStationSettingsSendProvider, SimpleAudioManagerCallback {
    public final ParentToBabySession session;

    public ParentSessionCallbacks(ParentToBabySession session) {
        this.session = session;
    }

    @Override
    public void onMotionStateChanged(MotionState motionState) {
        // The state is written before notifyUpdated, so listeners read the new motion state.
        session.stateProxy.state.motionState = motionState;
        session.stateProxy.notifyUpdated();

        if (motionState == MotionState.NO_MOTION) {
            // The timestamp is set before onMotionStopped so that handler sees when motion
            // stopped. Other motion states leave it unchanged.
            session.noMotionSince = System.currentTimeMillis();
            session.onMotionStopped();
        }
    }

    @Override
    public void sendSettings(PbComm.DataRemoteSettings remoteSettings) {
        session.sendMessage(new MonitorsMessages.DataRemoteSettingsMessage(remoteSettings));
    }

    @Override
    public void onResult(Exception e) {
        // A null exception means success. Only a failure is reported, and always as an audio
        // interruption.
        if (e != null) {
            session.errorListener.onError(ParentStationError.MY_AUDIO_INTERRUPTION);
        }
    }
}
