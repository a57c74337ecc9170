/*
 * Relays the running monitoring session's activity log to a BabyStation's parent sessions. Log
 * updates and video previews go out to the parents, an event start is sent once the event has a
 * remote id, and a photo is taken for an event when the capture settings or a pending station ask
 * for one. Each handler reads the station's public fields and wraps its work in a small callback
 * object. Every path through onCapturePhoto ends either in continuation.proceed() or in a capture
 * whose factory is handed the continuation.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.core.system.DeviceTiltState;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogContinuation;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.CurrentActivityLogVideoEvent;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.DeferredEventTask;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.PendingEventTask;
import com.eldalix.ttm.backend.monitors.tasks.cloudaccount.settings.ActivityLogNoiseCapture;
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType;

import javax.annotation.Nonnull;

class BabyStationPhotoContext implements ActiveMonitoringSession.ActivityLogUpdateListener {
    public final BabyStation station;

    public BabyStationPhotoContext(BabyStation station) {
        this.station = station;
    }

    @Override
    public final void onActivityLogUpdate(MonitorsMessages.ActivityLogUpdateMessage updateMessage) {
        // Only sessions that are online receive the update, while the two stop handlers below
        // visit every session through forEachSession.
        station.forEachOnlineSession(new BabyStationCallbackAdapter(4, updateMessage));
    }

    @Override
    public final void onEventStarted(CurrentActivityLogEvent eventAbstract) {
        BabyStationEventCallback eventCallback = new BabyStationEventCallback(this, 1, eventAbstract);
        PendingEventTask notNow = new PendingEventTask(eventAbstract, eventCallback);

        // An event that already has a remote id is sent at once. Otherwise the same pending task
        // is wrapped in a DeferredEventTask and registered with the event's database row, to run
        // when that row is saved.
        if (eventAbstract.remoteId != null) {
            notNow.execute();
        } else {
            DeferredEventTask deferred = new DeferredEventTask(eventAbstract, notNow, 1);
            eventAbstract.dbEvent.whenSaved(deferred);
        }
    }

    @Override
    public final void onVideoPreviewReady(ActivityLogVideoPreview preview) {
        BabyStationEventCallback sender = new BabyStationEventCallback(this, 0, preview);
        // A motion video with a pending station sends its preview only after the event URL is
        // fetched, with the sender wrapped in the URL callback; every other preview is sent at
        // once.
        if (preview.event.type == ActivityLogEventType.MOTION_VIDEO && station.anyStationPending()) {
            StationActionCallback callback = new StationActionCallback(this, 0, sender);
            preview.event.getUrl(callback);
        } else {
            sender.send();
        }

        // Runs after both branches, so camera usage is refreshed even while the URL fetch is still
        // outstanding.
        station.cameraAndDisplay.updateCameraUsage();
    }

    @Override
    public final void onCapturePhoto(@Nonnull CurrentActivityLogEvent currentEvent, @Nonnull ActivityLogContinuation continuation) {
        // A lying device, low ambient exposure or no active session skips the capture, and the
        // continuation proceeds straight away.
        boolean isTilted = station.tiltDetector.tiltState == DeviceTiltState.LYING;
        boolean isTooDark = station.cameraAndDisplay.cameraManager.ambientExposureState == ImageExposureState.LOW;

        if (station.activeSession != null && !isTilted && !isTooDark) {
            ActivityLogNoiseCapture capture = station.eventsSettings.getNoiseCapture();
            boolean stationPending = station.anyStationPending();
            // With cloud sync on, the settings ask for neither photo nor video, and only a pending
            // station can still force a capture. Example: sync off, AUDIO_VIDEO, no manual video
            // running gives captureVideo true and capturePhoto false.
            boolean capturePhoto = !station.activeSession.isSyncEnabled() && capture == ActivityLogNoiseCapture.AUDIO_PHOTO;
            boolean captureVideo;
            if (!station.activeSession.isSyncEnabled()) {
                CurrentActivityLogVideoEvent videoEvent = station.activeSession.currentVideoEvent;
                // A manually started video is already recording, so it blocks an automatic video
                // for this event.
                boolean manualVideo = videoEvent != null && videoEvent.captureReason == ActivityLogEventType.CaptureEventReason.MANUAL;
                captureVideo = !manualVideo && capture == ActivityLogNoiseCapture.AUDIO_VIDEO;
            } else {
                captureVideo = false;
            }
            if (!stationPending && !capturePhoto && !captureVideo) {
                continuation.proceed();
            } else {
                // The factory receives all three flags and the continuation, so the capture result
                // decides what is sent and when the event goes on.
                station.cameraAndDisplay.capturePhoto(new BabyStationCallbackAdapterFactory(this, captureVideo, currentEvent, continuation, stationPending, capturePhoto));
            }
        } else {
            continuation.proceed();
        }
    }

    @Override
    public final void onPhotoEventStopped() {
        station.forEachSession(new BabyStationCallbackDispatcher(4));

        station.cameraAndDisplay.updateCameraUsage();
    }

    @Override
    public final void onVideoEventStopped() {
        station.forEachSession(new BabyStationCallbackDispatcher(3));

        station.cameraAndDisplay.updateCameraUsage();
    }
}
