/*
 * Handles the result of creating a user: on success it saves the username and password into the
 * manager's keychain under the keys hasCredentials reads, and on failure it passes the error on.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

public class XmppLoginManager$1 implements OriginalMonitorApi.CreateUserCallback {
   public final XmppLoginManager manager;
   public final ErrorCallback callback;

   @Override
   public void onCreateUserError(ParseException e) {
      this.callback.onError(e);
   }

   @Override
   public void onUserCreated(String username, String password, String subscriptiontoken) {
      manager.keychain.put("XMPPLoginUsername", username);
      manager.keychain.put("XMPPLoginPassword", password);
      // Success is reported through the same onError method, with a null error.
      this.callback.onError(null);
   }

   public XmppLoginManager$1(XmppLoginManager manager, ErrorCallback callback) {
      this.manager = manager;
      this.callback = callback;
   }
}
