package suspension;

import com.eldalix.ttm.backend.common.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.common.core.system.SystemBackgroundTaskRequest;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;

/**
 * A BackgroundWillSuspendNotifier's focus listener: going to the background asks the platform for
 * background time (named name), which runs out in suspendNow; coming back ends the background task.
 */
public final class NotifierFocusListener implements AppFocus.FocusStateListener {
    public final BackgroundWillSuspendNotifier notifier;
    public final String name;

    public NotifierFocusListener(BackgroundWillSuspendNotifier notifier, String name) {
        this.notifier = notifier;
        this.name = name;
    }

    @Override
    public void onFocusStateChanged(AppFocus.State state) {
        if (state == AppFocus.State.BACKGROUND) {
            SystemBackgroundTaskRequest request = new SystemBackgroundTaskRequest(name);
            request.platformInbound.registerExpirationCallback(notifier::suspendNow);
            request.started = true;
            notifier.pendingTask = new OptionalValue<>(request);
            notifier.suspendStarted.set(false);
        } else if (state.isActive()) {
            notifier.endBackgroundTask();
        }
    }
}
