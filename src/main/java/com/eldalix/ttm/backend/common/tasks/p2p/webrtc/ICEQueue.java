/*
 * Collects WebRTC ICE candidates in a list and holds a repeated future task with a 200 ms delay.
 * The task runs an IceCandidatesSendTask bound to this queue, and the send action takes the
 * candidates as an immutable list. release() releases the task, drops the action and empties the
 * list.
 */
package com.eldalix.ttm.backend.common.tasks.p2p.webrtc;

import com.eldalix.ttm.backend.common.utils.RepeatedFutureTask;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import tasks.IceCandidatesSendTask;

public class ICEQueue implements ManualRelease {

    private static final Logger logger = TMLog.getLogger(ICEQueue.class, LogLevel.info.level);

    private static final long SEND_DELAY_MS = 200L;

    public SendCandidatesAction sendAction;

    public final ArrayList<WebRtcIceCandidate> candidates = new ArrayList<WebRtcIceCandidate>();

    public final RepeatedFutureTask sendTask = new RepeatedFutureTask(null, SEND_DELAY_MS, "iCEDelayedSend");

    public ICEQueue(SendCandidatesAction sendAction) {

        this.sendAction = sendAction;
        // The field starts with a null task, so the send task is attached here, once this queue
        // exists to be passed to it.
        this.sendTask.task = new IceCandidatesSendTask(this);
    }

    @Override
    public void release() {

        sendTask.release();
        this.sendAction = null;
        candidates.clear();
    }

    public interface SendCandidatesAction {

        void sendCandidates(ImmutableList<WebRtcIceCandidate> candidates);
    }
}
