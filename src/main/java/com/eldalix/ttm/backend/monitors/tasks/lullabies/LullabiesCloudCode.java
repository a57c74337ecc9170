/*
 * Calls Parse cloud functions for lullabies and turns their JSON replies into callback results.
 * getLullabyUrl asks for a library lullaby's download URL, and the handle methods unpack the
 * reply's "result" object, sending server errors and read failures alike to onError. The nested
 * interfaces are the callback shapes used across the lullaby tasks.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class LullabiesCloudCode {
    /**
     * The result arrives in LullabyUrlCallback.
     */
    public static void getLullabyUrl(@Nonnull String libraryIdentifier, @Nonnull final GetLullabyUrlCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("libraryIdentifier", libraryIdentifier);
        ParseCloud.callFunction("getLibraryLullabyUrl", params, new LullabyUrlCallback(callback, 0), true);
    }

    /**
     * Example: a reply {"result":{"url":"u"}} gives onSuccess("u"); a missing "result" or "url"
     * key raises JSONException, which goes to onError.
     */
    public static void handleUrlResult(JSONObject result, ParseException error, GetLullabyUrlCallback callback) {
        if (error != null) {
            callback.onError(error);
        } else {
            try {
                JSONObject data = result.getJSONObject("result");
                String url = data.getString("url");
                callback.onSuccess(url);
            } catch (JSONException e) {
                callback.onError(e);
            }
        }
    }

    /**
     * Unlike handleUrlResult, this takes the error first and the reply last. Any exception from
     * reading the result or from ParseLullaby.parse is printed and passed to onError, so a
     * malformed lullaby never reaches onSuccess.
     */
    public static void handleEditLullabyResponse(ParseException error, EditLullabyCallback callback, JSONObject result) {
        if (error != null) {
            callback.onError(error);
        } else {
            try {
                JSONObject jsonLullaby = result.getJSONObject("result");
                ParseLullaby parseLullaby = ParseLullaby.parse(jsonLullaby);
                callback.onSuccess(parseLullaby);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
            }
        }
    }

    /**
     * Implemented for getLullabyUrl and taken by Lullaby.fetchUrl.
     */
    public interface GetLullabyUrlCallback {
        void onSuccess(String url);

        void onError(Exception ex);
    }

    public interface EditLullabyCallback {
        void onSuccess(ParseLullaby parseLullaby);

        void onError(Exception ex);

    }

    public interface GetParseLullabiesCallback {
        void onSuccess(ArrayList<ParseLullaby> lullabies);

        void onError(Exception exception);
    }

    public interface GetParseLibraryLullabiesCallback {
        void onSuccess(ArrayList<ParseLibraryLullaby> lullabies);

        void onError(Exception exception);
    }
}
