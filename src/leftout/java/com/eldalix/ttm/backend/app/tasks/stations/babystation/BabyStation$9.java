/*
 * Relays events from the active monitoring session to the baby station's parent sessions.
 * Created-event, error, preview and finish notifications are broadcast through forEachSession.
 * After an error, a preview or the finish, the station is asked to stop video capture if nothing
 * else still needs it. Raw activity-log update messages are instead filtered session by session
 * before sending.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import activitylogcallbacks.EventCreatedCallback;
import activitylogcallbacks.PreviewReadyCallback;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActiveMonitoringSession;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogVideoPreview;
import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogEvent;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.comm.messages.Messages;

import java.util.Iterator;

import javax.annotation.Nonnull;

import sessioncallbacks.AwakeSleepingHandler;

import stationcallbacks.ReceiverEvent;

public class BabyStation$9 implements ActiveMonitoringSession.ActivityLogUpdateListener {
    public final BabyStation station;

    public BabyStation$9(BabyStation station) {
        this.station = station;
    }

    @Override
    public void onEventCreated(CurrentActivityLogEvent currentEvent) {
        station.forEachSession(new AwakeSleepingHandler(new EventCreatedCallback(currentEvent, 1)));
    }

    @Override
    public void onError(@Nonnull Exception e) {
        station.forEachSession(ReceiverEvent.ACTIVITY_LOG_ERROR);
        station.stopVideoCaptureIfNoMoreNeeded();
    }

    @Override
    public void onPreviewReady(ActivityLogVideoPreview videoPreview) {
        station.forEachSession(new PreviewReadyCallback(videoPreview, 1));
        station.stopVideoCaptureIfNoMoreNeeded();
    }

    @Override
    public void onUpdate(Messages.ActivityLogUpdateMessage updateMessage) {
        // Each session is checked on its own: it must be ONLINE and have activity logging enabled,
        // and then either the update is an awake/sleeping update or the session's device is owned.
        // For example, a non-awake update reaches only owned devices.
        Iterator iterator = station.getSessions().listIterator();
        while (iterator.hasNext()) {
            AbstractConnectedSession session = (AbstractConnectedSession) iterator.next();
            if (session.connectionState == AbstractConnectedSession.ConnectionState.ONLINE) {
                // The cast relies on the station's list holding BabyToParentSession objects, the
                // session type BabyStation is parameterised with.
                BabyToParentSession parentSession = (BabyToParentSession) session;
                if (parentSession.activityLogEnabled
                        && (updateMessage.isAwakeSleepingUpdate() || parentSession.xmppDevice.isOwned())) {
                    parentSession.sendMessage(updateMessage);
                }
            }
        }
    }

    @Override
    public void onFinished() {
        station.forEachSession(ReceiverEvent.ACTIVITY_LOG_FINISHED);
        station.stopVideoCaptureIfNoMoreNeeded();
    }
}
