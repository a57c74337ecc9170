/*
 * Completes a motion URL request by building a motion push notification with the station's
 * monitoring id, avatar sex and avatar name, and passing it to every station, connected or not. A
 * failed request still sends the notification, only without a URL.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.monitors.tasks.activitylog.GetUrlCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbPushNotifications;

class BabyStationMotionUrlCallback implements GetUrlCallback {

    public final BabyStationMotionListener owner;

    public BabyStationMotionUrlCallback(BabyStationMotionListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(@Nonnull Exception e) {
        sendNotification(null);
    }

    @Override
    public final void onUrlReceived(@Nonnull String url) {
        sendNotification(url);
    }

    public final void sendNotification(@Nullable String url) {
        BabyStation station = owner.station;
        PbPushNotifications.PushNotification msg = InMonitoringPushNotifications.buildMotionNotification(station.monitoringId, station.getAvatarSex(), owner.station.getAvatarName(), url, null);
        // forEachStation also reaches the stations the independent run tracks without a
        // connection.
        owner.station.forEachStation(new PushNotificationConsumer(msg, 0));
    }
}
