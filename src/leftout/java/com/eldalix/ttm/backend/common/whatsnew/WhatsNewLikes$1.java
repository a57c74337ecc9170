/*
 * Adapts a likes fetch to an update callback. A success stores the fetched count in the shared
 * WhatsNewLikes holder and reports it. An error reports whatever count the holder already had.
 */
package com.eldalix.ttm.backend.common.whatsnew;

import javax.annotation.Nonnull;

/**
 * Stores fetched likes and reports the current value to the update callback.
 */
public class WhatsNewLikes$1 implements WhatsNewLikesCloudCode.GetWhatsNewLikesCallback {
    public final WhatsNewLikes likes;
    public final WhatsNewLikes.UpdateCallback callback;

    public WhatsNewLikes$1(WhatsNewLikes outer, WhatsNewLikes likes, WhatsNewLikes.UpdateCallback callback) {
        this.likes = likes;
        this.callback = callback;
    }

    @Override
    public void onError(@Nonnull Exception error) {
        // This value is still null if no fetch has succeeded yet.
        callback.onUpdate(likes.likes);
    }

    @Override
    public void onSuccess(int likesValue) {
        likes.likes = likesValue;
        callback.onUpdate(likes.likes);
    }
}
