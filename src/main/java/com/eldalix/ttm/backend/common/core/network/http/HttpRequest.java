/*
 * Mutable holder for one HTTP request's URL, method, headers, query parameters, body and timeout,
 * with a multi-line dump for logging.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    /**
     * URL to make request to.
     */
    public String url;
    /**
     * Http method.
     */
    public String method;
    /**
     * Http headers.
     */
    public Map<String, String> headers = new HashMap<>();

    /**
     * Http arguments.
     */
    public Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Body payload.
     */
    public String body;

    /**
     * Connect and read timeout in milliseconds; null or not positive keeps the client's default.
     */
    public Long timeout;

    public String getHeader(String key) {
        return this.headers.get(key);
    }

    /**
     * Defaults to GET; url stays null until assigned.
     */
    public HttpRequest() {
        this.method = "GET";
    }

    /**
     * Headers and parameters start empty and timeout null, so the client's default timeout
     * applies.
     */
    public HttpRequest(String url, String method) {
        this.method = method;
        this.url = url;
    }

    /**
     * Entries come in HashMap order, and header and parameter entries are appended with no line
     * breaks between them.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Url: " + this.url + "\n");
        sb.append("Method: " + this.method + "\n");
        sb.append("Headers: " + "\n");
        for (String key : this.headers.keySet()) {
            sb.append("   " + key + " => " + this.getHeader(key));
        }
        sb.append("Parameters: " + "\n");
        for (String key : this.parameters.keySet()) {
            sb.append("   " + key + " => " + this.parameters.get(key));
        }
        sb.append("Body:" + this.body);
        return sb.toString();
    }
}
