/*
 * Runnable whose kind decides how its two untyped fields are read. Kind 0 reads them as a session
 * and an event, and announces that event as created to the session's update listeners. Any other
 * kind reads them as an ActivityLogFileUrlTask and its callback, and requests a signed file URL.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;

public class ActivityLogRequestRunnable implements Runnable {
    public final Object context;
    public final Object error;
    public final int kind;

    public ActivityLogRequestRunnable(Object context, int kind, Object error) {
        this.kind = kind;
        this.context = context;
        this.error = error;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ActiveMonitoringSession session = (ActiveMonitoringSession) context;
                CurrentActivityLogEvent event = (CurrentActivityLogEvent) error;
                if (ActiveMonitoringSession.LOG_LEVEL.isDebugEnabled())
                    ActiveMonitoringSession.LOGGER.fine("Should send awake event...");

                // Kind 5 reaches the adapter's default branch, which calls onEventCreated with
                // this event.
                session.updateListeners.notifyListeners(new ActivityLogCallbackAdapter(5, event));
                break;
            default:
                ActivityLogFileUrlTask task = (ActivityLogFileUrlTask) context;
                ActivityLogFileUrlTask.Callback callback = (ActivityLogFileUrlTask.Callback) error;
                // Every failure below is passed to this inner-class forwarder, which is built
                // around the caller's callback.
                ActivityLogFileUrlTask.ErrorForwardingCallback errorForwarder = task.new ErrorForwardingCallback(callback);

                ActivityLogFile activityLogFile;
                try {
                    activityLogFile = new ActivityLogFile(task.userIdentifier);
                } catch (Exception e) {
                    // If building the file from the user identifier throws, the request ends here
                    // and no cloud call is made.
                    errorForwarder.onError(e);
                    return;
                }

                // The signed URL is requested only when the file's userId equals the signed-in
                // account's id. Any other owner gets an error instead.
                if (CloudAccount.getInstance().getUserId().equals(activityLogFile.userId)) {
                    ActivityLogCloudCode.requestFileUrl(task.userIdentifier, task.fileExtension, new ActivityLogFileUrlTask.SignedUrlCallbackAdapter(errorForwarder));
                } else {
                    errorForwarder.onError(new Exception("Can't get sign url from other family."));
                }

                break;
        }
    }
}
