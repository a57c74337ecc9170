/*
 * Resumes video on each session it is given. The switch has only a default branch, so every kind
 * code does the same thing.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import java.util.function.Consumer;

public final class SessionConsumer implements Consumer<ParentToBabySession> {
    public final int kind;

    @Override
    public void accept(final ParentToBabySession session) {
        switch (kind) {
            default:
                session.video.resumeVideo();
        }
    }

    public SessionConsumer(int kind) {
        this.kind = kind;
    }
}
