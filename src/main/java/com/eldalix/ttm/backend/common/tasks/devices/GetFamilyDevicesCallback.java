package com.eldalix.ttm.backend.common.tasks.devices;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The family's devices from the cloud, or why they could not be had.
 */
public interface GetFamilyDevicesCallback {
    void onSuccess(@Nonnull List<ParseDevice> devices);

    void onError(@Nonnull Exception error);
}
