package com.eldalix.ttm.backend.monitors.tasks.hotels;

/**
 * A hotel's name and address from the cloud, or a failure.
 */
public interface GetPlacesInfoCallback {
    void onSuccess(String name, String address);

    void onFailure();
}
