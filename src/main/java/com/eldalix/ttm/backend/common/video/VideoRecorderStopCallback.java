/*
 * Reports the outcome of stopping a recording: the asset, or the exception.
 */
package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nonnull;

public interface VideoRecorderStopCallback {
    void onSuccess(@Nonnull VideoRecorderAsset videoRecorderAsset);
    void onFailure(@Nonnull Exception e);
}
