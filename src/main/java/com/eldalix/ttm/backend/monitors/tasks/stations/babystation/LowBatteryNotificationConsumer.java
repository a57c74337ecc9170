/*
 * For each jid it receives, sends that jid a low-battery push notification. The notification
 * carries localization keys for the alert text and a field map holding this device's own jid, the
 * station's monitoring id and the battery level. The same field map goes into both the alert
 * payload and the JSON payload.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.google.common.collect.ImmutableMap;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.battery.BatteryStatus;


import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LowBatteryNotificationConsumer implements Consumer {
    public final BabyStation batteryContext;
    public final BatteryStatus batteryStatus;

    public LowBatteryNotificationConsumer(BabyStation babyStationBatteryContext, BatteryStatus batteryStatus) {
        this.batteryContext = babyStationBatteryContext;
        this.batteryStatus = batteryStatus;
    }

    @Override
    public final void accept(Object obj) {
        Jid jid = (Jid) obj;
        String monitoringId = this.batteryContext.monitoringId;
        // The level is read from the stored status object each time accept runs.
        long batteryLevel = this.batteryStatus.level;
        JSONObject alert = new JSONObject();
        try {
            alert.put("title-loc-key", "parentStation.veryLowBattery.title");
            alert.put("loc-key", "parentStation.veryLowBattery.message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Guava's ImmutableMap.of rejects null values, so a null monitoring id or own jid string
        // makes accept throw before anything is sent.
        ImmutableMap fields = ImmutableMap.of("jid", AppSession.getInstance().getJid().asString(), "monitoringId", monitoringId, "batteryLevel", Long.valueOf(batteryLevel));
        InMonitoringPushNotifications.sendPushNotification(jid, InMonitoringPushNotifications.buildPushNotification(InMonitoringPushNotifications.buildApsPayload("lowBattery", alert, false, fields, null), InMonitoringPushNotifications.buildJsonPayload("lowBattery", fields), ""));
    }

    /**
     * Uses the interface default, so this consumer runs first and the given one after it.
     */
    public final Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
