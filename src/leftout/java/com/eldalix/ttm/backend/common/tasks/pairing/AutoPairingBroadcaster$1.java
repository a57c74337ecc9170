/*
 * Switches an AutoPairingBroadcaster's broadcasting on or off as the XMPP connection changes. A
 * connection error stops it. A state change starts it only when the new state is CONNECTED and the
 * client's watchdog reports ready; otherwise it stops it.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppConnectionStateListener;

import javax.annotation.Nonnull;

public class AutoPairingBroadcaster$1 implements XmppConnectionStateListener {

   public final AutoPairingBroadcaster broadcaster;

   public AutoPairingBroadcaster$1(AutoPairingBroadcaster broadcaster) {
      this.broadcaster = broadcaster;
   }

   @Override
   public void onError(XmppConnection.XmppConnectionError error) {
      AutoPairingBroadcaster broadcaster = this.broadcaster;
      // stopBroadcasting does nothing when not broadcasting, so repeated errors have no further
      // effect.
      broadcaster.stopBroadcasting();
   }

   @Override
   public void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
      AutoPairingBroadcaster broadcaster = this.broadcaster;
      if(AutoPairingBroadcaster.logLevel.isVerbose()) {
         AutoPairingBroadcaster.logger.fine("Connection state changed " + newState);
      }

      // broadcast only while connected and the xmpp client is ready
      if(newState == XmppConnection.XmppConnectionState.CONNECTED && broadcaster.appSession.xmppClient.watchDog.isReady()) {
         broadcaster.startBroadcasting();
      } else {
         broadcaster.stopBroadcasting();
      }

   }
}
