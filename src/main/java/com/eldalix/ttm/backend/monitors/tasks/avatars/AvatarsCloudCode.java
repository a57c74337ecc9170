/*
 * Turns a cloud function's JSON reply into a ParseAvatar and declares the callback shapes used for
 * single-avatar edits and avatar lists.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.json.JSONObject;

public class AvatarsCloudCode {

    public interface EditAvatarCallback {
        void onSuccess(@Nonnull ParseAvatar savedAvatar);

        void onFailure(@Nonnull Exception e);
    }

    /**
     * A null response passes on parseException, and a reply without a "result" object fails with
     * "No result". For example, {"result":{"objectId":"a1"}} reaches onSuccess with objectId "a1".
     */
    public final void handleResponse(JSONObject response, ParseException parseException, EditAvatarCallback callback) {
        if (response == null) {
            callback.onFailure(parseException);
        } else {
            JSONObject result = response.optJSONObject("result");
            if (result == null) {
                callback.onFailure(new Exception("No result"));
            } else {
                ParseAvatar avatar = new ParseAvatar(result);
                callback.onSuccess(avatar);
            }
        }
    }

    /**
     * Used by avatar sync, where the provider builds the list from the reply's "result" array.
     */
    public interface GetAvatarsCallback {
        void onSuccess(@Nonnull ArrayList<ParseAvatar> parseAvatars);

        void onFailure(@Nonnull Exception e);
    }
}
