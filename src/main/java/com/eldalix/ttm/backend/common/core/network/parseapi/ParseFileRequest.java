/*
 * Parse request sent to a full URL exactly as given, passing true for includeSession.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

public class ParseFileRequest extends ParseRequest {

    public ParseFileRequest(String url, String httpMethod) {
        super(httpMethod, true);
        request.url = url;
    }
}
