package suspension;

import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.common.core.system.SystemBackgroundTaskRequest;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;

/**
 * What a BackgroundWillSuspendNotifier does with its pending background task; kind 0 ends it.
 */
public final class BackgroundTaskRequestConsumer implements OptionalValue.Action<SystemBackgroundTaskRequest> {
    public final BackgroundWillSuspendNotifier notifier;
    public final int kind;

    public BackgroundTaskRequestConsumer(BackgroundWillSuspendNotifier notifier, int kind) {
        this.notifier = notifier;
        this.kind = kind;
    }

    @Override
    public void accept(SystemBackgroundTaskRequest request) {
        request.release();
    }
}
