package com.eldalix.ttm.backend.common.core.interfaces;

import com.eldalix.ttm.backend.common.tasks.pairing.DeviceRemovalCallback;
import com.eldalix.ttm.backend.common.tasks.pairing.PasswordRemovalCallback;

/**
 * Asks the user to confirm a device removal: a plain confirmation continues the callback; one
 * with the account password hands the password to it.
 */
public interface ConfirmationProvider {
    void confirmDeviceRemoval(DeviceRemovalCallback callback);

    void confirmPasswordRemoval(PasswordRemovalCallback callback);
}
