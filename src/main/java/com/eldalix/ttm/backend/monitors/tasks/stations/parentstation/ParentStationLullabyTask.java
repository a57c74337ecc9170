/*
 * Runs one of three lullaby jobs against a ParentStationLullabyPlayerController, chosen by kind.
 * One sends the controller's current volume as an RPC, and one reposts the progress job onto the
 * main thread. The progress job reads the elapsed playback time and either reports it to the
 * controller's listeners or, once the maximum is reached, resets playback and reports a stop.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.audio.AudioCallbackDispatcher;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import pb.PbComm;

public final class ParentStationLullabyTask implements Runnable {
    // Selects the task to run.
    public final int kind;
    public final ParentStationLullabyPlayerController owner;

    @Override
    public final void run() {
        ParentStationLullabyPlayerController parentStationLullabyPlayerController = this.owner;
        switch (kind) {
            case 0:
                AbstractRpcRequest<PbComm.SetLullabyVolumeRpcRequest, CommonRpcResponses.EmptyRpcResponse> volumeRequest = new MonitorsRpcRequests.SetLullabyVolumeRpcRequest(parentStationLullabyPlayerController.volume);
                volumeRequest.setCallback(CommonRpcRequests.emptyCallback);
                // The request is handed to a ParentStationCallbackDispatcher only when the
                // communication provider is present; with none, nothing is sent.
                parentStationLullabyPlayerController.communicationProvider.ifPresent(new ParentStationCallbackDispatcher(18, volumeRequest));
                return;
            case 1:
                // Reposts this task as kind 2 so that the progress check and the listener calls
                // run on the main thread.
                PlatformThreading.runOnMainThread(new ParentStationLullabyTask(parentStationLullabyPlayerController, 2));
                return;
            default:
                // Elapsed time is capped at the maximum, and a missing start time counts as 0. For
                // example, a start 10,000 ms ago with a 60,000 ms maximum gives 10,000, while a
                // start 70,000 ms ago gives exactly 60,000 and takes the reset path.
                long currentPlaybackTime = parentStationLullabyPlayerController.playbackStartTime == null ? 0L : Math.min(System.currentTimeMillis() - parentStationLullabyPlayerController.playbackStartTime.longValue(), parentStationLullabyPlayerController.getMaxPlaybackTime());
                if (currentPlaybackTime != parentStationLullabyPlayerController.getMaxPlaybackTime()) {
                    AudioCallbackDispatcher newCallback = new AudioCallbackDispatcher(parentStationLullabyPlayerController, currentPlaybackTime, 2);
                    parentStationLullabyPlayerController.listeners.notifyListeners(newCallback);
                    return;
                }
                // Playback reached its maximum time.
                parentStationLullabyPlayerController.resetPlayback();
                parentStationLullabyPlayerController.listeners.notifyListeners(new ParentStationLullabyDispatcher(parentStationLullabyPlayerController, 10));
                return;
        }
    }

    public ParentStationLullabyTask(ParentStationLullabyPlayerController parentStationLullabyPlayerController, int kind) {
        this.kind = kind;
        this.owner = parentStationLullabyPlayerController;
    }
}
