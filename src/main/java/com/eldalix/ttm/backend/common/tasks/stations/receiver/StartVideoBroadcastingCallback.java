/*
 * Callback for starting video broadcasting: progress as a percentage, or a failure with its error.
 */
package com.eldalix.ttm.backend.common.tasks.stations.receiver;

import javax.annotation.Nonnull;

public interface StartVideoBroadcastingCallback {

    void onProgress(float percent);

    void onBroadcastingFailed(@Nonnull StartVideoBroadcastingError error);
}
