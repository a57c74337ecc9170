/*
 * Reacts to a successful XMPP connection by acting on its target: type 0 refreshes CloudSettings,
 * and any other type sends the push-notification registration.
 */
package app.push;

import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionSuccessListener;
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings;
import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration;

public final class ConnectionSuccessHandler implements XmppConnectionSuccessListener {
  public final int type;

  /**
   * The target's class must match the type, CloudSettings for 0 and
   * XmppPushNotificationsConfiguration otherwise, or onConnectionSuccess throws
   * ClassCastException.
   */
  public final Object target;

  public ConnectionSuccessHandler(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void onConnectionSuccess() {
    switch (this.type) {
      case 0: {
        ((CloudSettings) this.target).refresh();
        return;
      }
      default: {
        ((XmppPushNotificationsConfiguration) this.target).sendPushRegistration();
        return;
      }
    }
  }
}
