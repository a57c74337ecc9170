package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;

import java.util.logging.Logger;

import org.json.JSONObject;

public class ParseApiRequest extends ParseRequest {
    public static final Logger logger = TMLog.getLogger(ParseApiRequest.class, LogLevel.info.level);

    public final String path;
    public JSONObject body;

    /**
     * The URL is fixed here from the configured server URL and the path, e.g. "/users/me" is appended to the
     * server URL.
     */
    public ParseApiRequest(String path, String httpMethod, boolean includeSession) {
        super(httpMethod, includeSession);
        this.path = path;
        request.url = configuration.serverUrl + path;
        body = null;
    }

    /**
     * Sets Content-Type and body on the same request object and returns it, so repeated calls
     * rewrite that one instance. With no body, the request body is null.
     */
    public HttpRequest toHttpRequest() {
        // the session token itself is not written to the log
        logger.info(new StringBuilder("Parse call ").append(path).append(" [").append(request.headers.get("X-Parse-Session-Token") != null ? "<hidden>" : null).append(" / ").append(request.headers.get("X-Parse-Installation-Id")).append("]").toString());
        String bodyString = null;
        if (body != null) {
            bodyString = body.toString();
        }

        request.headers.put("Content-Type", contentType);
        request.body = bodyString;

        return request;
    }
}
