/*
 * Sends the stored push notification to every Jid it is given, acting as a consumer over a stream
 * or collection of recipients.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;

import java.util.function.Consumer;

import pb.PbPushNotifications;

public final class PushNotificationConsumer implements Consumer<Jid> {

  public final PbPushNotifications.PushNotification notification;
  public final int kind;

  public PushNotificationConsumer(PbPushNotifications.PushNotification notification, int kind) {
    this.kind = kind;
    this.notification = notification;
  }

  @Override
  public final void accept(Jid jid) {
    // The switch has only a default branch, so every kind value sends the notification.
    switch (kind) {
    default:
      InMonitoringPushNotifications.sendPushNotification(jid, this.notification);
      break;
    }
  }
}
