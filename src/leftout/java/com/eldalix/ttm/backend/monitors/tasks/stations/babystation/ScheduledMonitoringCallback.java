/*
 * SimpleCallback tied to an independent run, with two completion behaviors picked by mode. Mode 0
 * moves the station to NO_ACTIVE_MONITORING and hands the wrapped callback to setMonitoringState.
 * Any other mode builds a single push notification saying scheduled monitoring has started, passes
 * it to each connected parent of the run, and then runs the wrapped callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.monitors.app.MonitorsApp;
import com.eldalix.ttm.backend.monitors.types.Sex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pb.PbPushNotifications;

public final class ScheduledMonitoringCallback implements SimpleCallback {
    /**
     * 0 ends monitoring; any other value announces that scheduled monitoring has started.
     */
    public final int mode;
    public final BabyStationIndependentRun run;
    public final SimpleCallback callback;

    public ScheduledMonitoringCallback(BabyStationIndependentRun babyStationIndependentRun, SimpleCallback simpleCallback, int i) {
        this.mode = i;
        this.run = babyStationIndependentRun;
        this.callback = simpleCallback;
    }

    private void lambda$run$0() {
        BabyStationIndependentRun babyStationIndependentRun = this.run;
        BabyStationMonitoringState babyStationMonitoringState = BabyStationMonitoringState.NO_ACTIVE_MONITORING;
        SimpleCallback simpleCallback = this.callback;
        // This method never calls the wrapped callback itself; completing it is left to
        // setMonitoringState.
        babyStationIndependentRun.babyStation.setMonitoringState(babyStationMonitoringState, simpleCallback);
    }

    private void lambda$run$1() {
        BabyStationIndependentRun babyStationIndependentRun = this.run;
        BabyStation babyStation = babyStationIndependentRun.babyStation;
        String monitoringId = babyStation.monitoringId;
        Sex avatarSex = babyStation.getAvatarSex();
        String avatarName = babyStationIndependentRun.babyStation.getAvatarName();
        LogLevel logLevel = InMonitoringPushNotifications.LOG_LEVEL;
        // Alert body for the push. The title and message are localisation keys, and the single
        // loc-args entry, this device's name, fills the argument in the localised message.
        JSONObject alert = new JSONObject();
        try {
            alert.put("title-loc-key", "parentStation.scheduledMonitoringStarted.title");
            alert.put("loc-key", "parentStation.scheduledMonitoringStarted.message");
            alert.put("loc-args", new JSONArray().put(MonitorsApp.getInstance().getDeviceSettings().getDeviceName()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Avatar name and sex may be null, so they are wrapped in Guava Optional. ImmutableMap
        // rejects null values, so jid and monitoringId must be non-null here.
        ImmutableMap map = ImmutableMap.of("jid", AppSession.getInstance().getCurrentUser().jid, "monitoringId", monitoringId,
                "avatarName", Optional.fromNullable(avatarName), "avatarSex", Optional.fromNullable(avatarSex));
        // The same map feeds both the alert payload and the data payload, under the event name
        // monitoringStartedScheduled.
        PbPushNotifications.PushNotification notification = InMonitoringPushNotifications.createNotification(
                InMonitoringPushNotifications.createAlertPayload("monitoringStartedScheduled", alert, true, map, null),
                InMonitoringPushNotifications.createDataPayload("monitoringStartedScheduled", map), "");
        babyStationIndependentRun.forEachConnectedParent(new PushNotificationConsumer(notification, 4));
        // The wrapped callback is run only after forEachConnectedParent has returned, and through
        // run rather than onDone.
        this.callback.run();
    }

    @Override // com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
    public final void onDone() {
        switch (this.mode) {
            case 0:
                lambda$run$0();
                return;
            default:
                lambda$run$1();
                return;
        }
    }
}
