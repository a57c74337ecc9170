package com.eldalix.ttm.backend.common.whatsnew;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds info about likes on specific "What's new" post
 */
public class WhatsNewLikes {
    /**
     * Callback when value of likes update.
     */
    public interface UpdateCallback {
        /**
         * Called when number of likes updates
         *
         * @param likes number of likes. Will be <code>null</code> if likes were not loaded yet.
         */
        void onUpdate(@Nullable Integer likes);
    }

    /**
     * ObjectId of the "What's new" post, to which are these info about likes.
     */
    public final String objectId;
    /**
     * Stores number of likes if it was already loaded in current session.
     */
    public Integer likes = null;

    /**
     * Likes start as null until a fetch succeeds.
     */
    @ObjectiveCName("init:")
    public WhatsNewLikes(@Nonnull String objectId) {
        this.objectId = objectId;
    }
}
