/*
 * Adapts one ParentToBabySession to three callback interfaces. Motion changes update the session's
 * state proxy and notify it, remote settings go out as a message over the session, and audio
 * manager errors become a parent station error on the session.
 */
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
        session.stateProxy.currentState.motionState = motionState;
        session.stateProxy.notifyStateChanged();

        // Only a change to NO_MOTION stamps lastMotionTime with the current wall-clock time and
        // then refreshes the noise and motion times; other states leave it unchanged.
        if (motionState == MotionState.NO_MOTION) {
            session.lastMotionTime = System.currentTimeMillis();
            session.updateNoiseAndMotionTimes();
        }
    }

    @Override
    public void send(PbComm.DataRemoteSettings remoteSettings) {
        session.sendMessage(new MonitorsMessages.DataRemoteSettingsMessage(remoteSettings));
    }

    @Override
    public void onError(Exception e) {
        // A null exception means the audio call succeeded, so no error is added.
        if (e != null) {
            session.errorManager.addError(ParentStationError.MY_AUDIO_INTERRUPTION);
        }
    }
}
