package com.eldalix.ttm.backend.monitors.tasks.activitylog;

/** The uploaded sample runs the event's postponed task at once instead of after the timer. */
public final class AwakeEventUploadListener implements AbstractActivityLogFile.SampleMp3UploadListener {

    public final CurrentActivityLogEvent event;

    public AwakeEventUploadListener(CurrentActivityLogEvent event) {
        this.event = event;
    }

    @Override
    public final void onUploaded(String url) {
        if (event.postponedTask != null && event.postponedTask.isPending()) {
            event.postponedTask.runNow();
        }
    }
}
