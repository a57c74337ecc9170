package tasks;

import com.google.common.collect.ImmutableList;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.ICEQueue;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcIceCandidate;

/**
 * An ICEQueue's send task: the candidates gathered so far go out in one batch, if there are any
 * and a send action is set.
 */
public final class IceCandidatesSendTask implements Runnable {
    public final ICEQueue queue;

    public IceCandidatesSendTask(ICEQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        ImmutableList<WebRtcIceCandidate> batch;
        synchronized (queue.candidates) {
            batch = ImmutableList.copyOf(queue.candidates);
            queue.candidates.clear();
        }
        if (queue.sendAction != null && !batch.isEmpty()) {
            queue.sendAction.sendCandidates(batch);
        }
    }
}
