package com.eldalix.ttm.backend.common.whatsnew;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.google.j2objc.annotations.ObjectiveCName;

import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.HashMap;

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

    /** The post's key, under which likes are counted and sent (the objectId). */
    public String getKey() {
        return objectId;
    }

    /** The loaded number of likes, or null while none was loaded. */
    @Nullable
    public Integer getLikesCount() {
        return likes;
    }

    /**
     * Fetches the number of likes of this post (cloud function "getWhatsNewLikes" with the key)
     * and reports it; a failed fetch reports the value loaded before.
     */
    public void loadLikes(@Nonnull UpdateCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", objectId);
        ParseCloud.callFunction("getWhatsNewLikes", params, (object, error) -> WhatsNewLikesCloudCode.fetchLikes(object, error, new WhatsNewLikesCloudCode.GetWhatsNewLikesCallback() {
            @Override
            public void onError(@Nonnull Exception error) {
                // On error the last stored count is reported, which is still null if nothing has loaded
                // yet. The count is reported on the main thread (the screens show it).
                PlatformThreading.runOnMainThread(() -> callback.onUpdate(likes));
            }

            @Override
            public void onSuccess(int likesValue) {
                likes = likesValue;
                PlatformThreading.runOnMainThread(() -> callback.onUpdate(likes));
            }
        }), true);
    }
}
