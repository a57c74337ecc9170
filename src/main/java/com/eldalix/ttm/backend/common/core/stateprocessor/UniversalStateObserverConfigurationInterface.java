/*
 * Release-able configuration whose Observer receives each new internal state.
 */
package com.eldalix.ttm.backend.common.core.stateprocessor;

import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;

public interface UniversalStateObserverConfigurationInterface extends ManualRelease {

    interface Observer {
        void onStateChanged(InternalEventState newState);
    }
}
