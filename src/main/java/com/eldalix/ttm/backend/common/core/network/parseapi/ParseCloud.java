/*
 * Sends one cloud function call. It builds a POST to "/functions/<name>" on the configured server,
 * copies the parameters into a JSON body, and sends the response to CloudFunctionResponseCallback,
 * which reports to the caller's callback.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import responses.CloudFunctionResponseCallback;

/**
 * Class for calling Parse cloud code
 */
public class ParseCloud {
    public static final Logger logger = TMLog.getLogger(ParseCloud.class, LogLevel.info.level);
    public static final HttpClient httpClient = HttpClient.getInstance();


    public static void callFunction(final String name, final Map<String, Object> parameters, final IParseFunctionCallback callback, boolean withSession) {
        ParseApiRequest apiRequest = new ParseApiRequest("/functions/" + name, "POST", withSession);

        // With null parameters no body is set.
        if (parameters != null) {
            JSONObject jsonObject = new JSONObject();
            for (String key : parameters.keySet()) {
                try {
                    jsonObject.put(key, parameters.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            apiRequest.body = jsonObject;
        }

        httpClient.send(apiRequest.toHttpRequest(), new CloudFunctionResponseCallback(name, callback));
    }
}
