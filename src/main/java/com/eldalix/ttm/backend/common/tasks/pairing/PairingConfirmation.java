package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;

/**
 * The user's approval of a pairing request the sender asked about: calling it sends the request.
 */
public interface PairingConfirmation extends SimpleCallback {

    /**
     * Second name of onDone, as the wizard's confirm button calls it.
     */
    default void call() {
        onDone();
    }
}
