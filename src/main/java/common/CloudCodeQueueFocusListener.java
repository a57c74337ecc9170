package common;

import com.eldalix.ttm.backend.common.core.network.parseapi.CloudCodeQueue;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

/**
 * Wakes a CloudCodeQueue's processing thread when the app becomes active.
 */
public final class CloudCodeQueueFocusListener implements AppFocus.FocusStateListener {
    public final CloudCodeQueue queue;

    public CloudCodeQueueFocusListener(CloudCodeQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        if (state.isActive()) {
            queue.wakeProcessor();
        }
    }
}
