/*
 * Callback that is handed a PhotoAsset, which may be null.
 */
package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nullable;

public interface PhotoAssetCallback {
    void onPhotoAsset(@Nullable PhotoAsset photoAsset);
}
