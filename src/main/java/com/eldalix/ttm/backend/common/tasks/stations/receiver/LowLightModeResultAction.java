package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

/**
 * Hands a low light mode request's result to its callback: type 0 (success) true, type 1
 * (rejected) and type 2 (RPC failure) false.
 */
public final class LowLightModeResultAction implements OptionalValue.Action {

    public final int type;

    public LowLightModeResultAction(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object callback) {
        switch (this.type) {
            case 0:
                ((BoolCallback) callback).onResult(true);
                return;
            case 1:
            case 2:
                ((BoolCallback) callback).onResult(false);
                return;
        }
    }
}
