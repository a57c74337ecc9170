/*
 * Consumer that sends one awake push notification to a given parent address. The notification is
 * built from the baby station's monitoring id, avatar sex and avatar name, plus the title and body
 * localisation keys captured at construction.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;


import java.util.function.Consumer;

public final class MonitoringPushConsumer implements Consumer<Jid> {
    public final BabyStationIndependentRun$1 outer;
    public final String titleKey;
    public final String bodyKey;

    public MonitoringPushConsumer(BabyStationIndependentRun$1 babyStationIndependentRun$1, String str, String str2) {
        this.outer = babyStationIndependentRun$1;
        this.titleKey = str;
        this.bodyKey = str2;
    }

    @Override // java.util.function.Consumer
    public final void accept(Jid jid) {
        // The station is reached through the outer run object each time accept is called, so the
        // avatar details reflect the station's values at that moment, not when the consumer was
        // created.
        BabyStationIndependentRun run = this.outer.this$0;
        BabyStation babyStation = run.babyStation;
        InMonitoringPushNotifications.send(jid, InMonitoringPushNotifications.createAwakeNotification(babyStation.monitoringId, babyStation.getAvatarSex(), this.titleKey, run.babyStation.getAvatarName(), this.bodyKey));
    }

    public final Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
