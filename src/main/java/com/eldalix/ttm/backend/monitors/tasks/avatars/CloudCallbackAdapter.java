package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.monitors.tasks.commands.CloudResultHandler;

/**
 * The avatars' name for a {@link CloudResultHandler}: a cloud function's outcome to an error
 * callback.
 */
public final class CloudCallbackAdapter extends CloudResultHandler {
    public CloudCallbackAdapter(int kind, ErrorCallback callback) {
        super(kind, callback);
    }
}
