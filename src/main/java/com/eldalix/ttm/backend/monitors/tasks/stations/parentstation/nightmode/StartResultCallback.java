package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode;

import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;

/**
 * A merged night mode start result. Type 1 tells a night mode listener that night mode started,
 * type 0 that the start failed.
 */
public final class StartResultCallback implements SafeListener.SafeListenerCallback<NightModeFunctionality.Listener> {

    public final int type;

    public StartResultCallback(int type) {
        this.type = type;
    }

    @Override
    public final void call(NightModeFunctionality.Listener listener) {
        switch (this.type) {
            case 0:
                listener.onCanceled();
                return;
            case 1:
                listener.onStarted();
                return;
        }
    }
}
