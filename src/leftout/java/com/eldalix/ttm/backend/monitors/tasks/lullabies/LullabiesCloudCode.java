package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import d.CloudParams;

import java.util.ArrayList;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

import v0.LullabyUrlCallbackAdapter;

public class LullabiesCloudCode {
    /**
     * The result arrives in handleUrlResult through the adapter.
     */
    public static void getLullabyUrl(@Nonnull String libraryIdentifier, @Nonnull final GetLullabyUrlCallback callback) {
        ParseCloud.functionInBackground("getLibraryLullabyUrl", CloudParams.of("libraryIdentifier", libraryIdentifier), new LullabyUrlCallbackAdapter(callback, 0), true);
    }

    /**
     * Expects {"result": {"url": ...}}. A missing key becomes a JSONException passed to onError,
     * so the callback is called exactly once.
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
     * Any failure while parsing the lullaby, not just JSON errors, is reported through onError.
     */
    public static void handleEditResult(JSONObject result, ParseException error, EditLullabyCallback callback) {
        if (error != null) {
            callback.onError(error);
        } else {
            try {
                JSONObject jsonLullaby = result.getJSONObject("result");
                ParseLullaby parseLullaby = ParseLullaby.fromJson(jsonLullaby);
                callback.onSuccess(parseLullaby);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
            }
        }
    }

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
