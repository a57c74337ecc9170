/*
 * Callback reporting that video started or failed with a StartVideoError.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface StartVideoCallback {
    void onStarted();

    void onFailed(@Nonnull StartVideoError error);
}
