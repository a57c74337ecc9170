/*
 * Runnable that finishes a release step for one of two ManualRelease objects, chosen by kind. Kind
 * 0 treats the object as a lullaby player and performs its release. Any other kind treats it as a
 * parent session and broadcasts a notifier to the owning station's session listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;

public final class DeferredReleaseRunnable implements Runnable {
    public final int kind;
    public final ManualRelease release;

    public DeferredReleaseRunnable(ManualRelease manualRelease, int i) {
        this.kind = i;
        this.release = manualRelease;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                int value = BabyStationLullabyPlayer.DEFAULT_VALUE;
                ((BabyStationLullabyPlayer) this.release).performRelease();
                return;
            }
            default: {
                // This cast requires the release object to be a BabyToParentSession whose delegate
                // is a BabyStation; otherwise a ClassCastException is thrown.
                BabyToParentSession session = (BabyToParentSession) this.release;
                LogLevel logLevel = BabyToParentSession.LOG_LEVEL;
                ((BabyStation) session.delegate).listeners.broadcast(new SessionListenerNotifier(session, 3));
                return;
            }
        }
    }
}
