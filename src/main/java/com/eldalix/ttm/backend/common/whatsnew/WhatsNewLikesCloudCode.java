package com.eldalix.ttm.backend.common.whatsnew;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class WhatsNewLikesCloudCode {
    /**
     * Callback which provides obtained like info
     */
    public interface GetWhatsNewLikesCallback {
        /**
         * Called when updated value fetched from the backend.
         *
         * @param newLikes current number of likes
         */
        void onSuccess(int newLikes);

        /**
         * Called when value can't be fetched.
         */
        void onError(@Nonnull Exception error);
    }

    /**
     * Expects a body like {"result":{"likes":7}}. A missing key or a null object ends in onError.
     * An exception thrown from onSuccess is caught too and reported through onError.
     */
    public static void fetchLikes(JSONObject object, ParseException error, @Nonnull GetWhatsNewLikesCallback callback) {
        if (error == null) {
            try {
                JSONObject ccResult = object.getJSONObject("result");

                int likes = ccResult.getInt("likes");

                callback.onSuccess(likes);
            } catch (Exception e) {
                callback.onError(e);
            }
        } else {
            callback.onError(error);
        }
    }
}
