package com.eldalix.ttm.backend.common.tasks.pairing;

import javax.annotation.Nonnull;

/**
 * Forwards removal results and updates pendingRemovalLogin. On success the field is set before the
 * callback runs; on error the callback runs before the field is cleared.
 */
public class PendingRemovalLoginCallback implements RemoveDeviceCallback {

   public final PairedDevicesManager manager;
   public final String password;
   public final RemoveDeviceCallback callback;

   public PendingRemovalLoginCallback(PairedDevicesManager manager, String password, RemoveDeviceCallback callback) {
      this.manager = manager;
      this.password = password;
      this.callback = callback;
   }

   @Override
   public void onError(@Nonnull RemoveDeviceError error) {
      this.callback.onError(error);
      this.manager.pendingRemovalLogin = null;
   }

   @Override
   public void onResult(boolean result) {
      this.manager.pendingRemovalLogin = this.password;
      this.callback.onResult(result);
   }
}
