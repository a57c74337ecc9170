/*
 * Builds an HttpRequest for a given HTTP method and adds the Parse identification headers. The app
 * credentials come from the shared ParseSingleton configuration, and the installation id comes
 * from the current installation's data. The current user's session token is added only when
 * requested and available. toString prints the url, method, body, headers and query parameters for
 * logging.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;

public class ParseRequest {

    public ParseConfiguration configuration;

    public String contentType = "application/json";

    public HttpRequest request;

    static {
        TMLog.getLogger(ParseRequest.class, LogLevel.verbose.level);
    }

    /**
     * ParseSingleton's configuration has to be set and a current installation has to exist, since
     * addHeaders reads both.
     */
    public ParseRequest(String method, boolean includeSession) {
        configuration = ParseSingleton.getInstance().configuration;
        request = new HttpRequest();
        request.method = method;
        addHeaders(includeSession);
    }

    private void addHeaders(boolean includeSession) {
        request.headers.put("X-Parse-Application-Id", configuration.applicationId);
        request.headers.put("X-Parse-Client-Key", configuration.clientKey);
        request.headers.put("X-Parse-Installation-Id", (String) ParseInstallation.getCurrentInstallation().data.get("installationId"));
        ParseCurrentUser currentUser = ParseCurrentUser.instance;
        // Skipped when there is no logged-in user, no token, or includeSession is false; the
        // request then goes out without a session.
        if (currentUser != null && currentUser.sessionToken != null && includeSession) {
            request.headers.put("X-Parse-Session-Token", currentUser.sessionToken);
        }
    }

    @Override
    public String toString() {
        StringBuilder headers = new StringBuilder();
        for (String k : request.headers.keySet()) {
            headers.append("k: " + k + " v: " + request.getHeader(k) + "\n");
        }
        for (String k : request.parameters.keySet()) {
            headers.append("k: " + k + " v: " + request.parameters.get(k) + "\n");
        }
        return "url: " + request.url + "\nMethod: " + request.method + "\nbody: " + request.body + "\nheaders: " + headers.toString();
    }
}
