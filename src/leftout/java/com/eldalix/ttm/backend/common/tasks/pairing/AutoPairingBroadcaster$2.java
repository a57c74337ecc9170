/*
 * While the broadcaster is broadcasting, republishes its discovery record each time the cloud
 * account changes. The record is rebuilt from current values and keeps the existing security code.
 * It is handed to the discovery manager only when that manager's useServices flag is set.
 */
package com.eldalix.ttm.backend.common.tasks.pairing;

import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.common.comm.discovery.DiscoveryManagerService;

public class AutoPairingBroadcaster$2 implements CloudAccountListener {

   public final AutoPairingBroadcaster broadcaster;

   public AutoPairingBroadcaster$2(AutoPairingBroadcaster broadcaster) {
      this.broadcaster = broadcaster;
   }

   @Override
   public void onCloudAccountUpdated() {
      AutoPairingBroadcaster broadcaster = this.broadcaster;
      if(broadcaster.broadcasting) {
         DiscoveryManagerService discoveryManagerService = broadcaster.buildDiscoveryService();
         DiscoveryManager discoveryManager = broadcaster.discoveryManager;
         if(DiscoveryManager.logLevel.isVerbose()) {
            DiscoveryManager.logger.fine("Update broadcasting..." + discoveryManagerService);
         }

         if(discoveryManager.useServices.booleanValue()) {
            // currentService is replaced before updateService, so the manager's stored record
            // matches the one it publishes.
            discoveryManager.currentService = discoveryManagerService;
            discoveryManager.updateService(discoveryManagerService);
         }
      }

   }
}
