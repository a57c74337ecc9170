/*
 * Immutable holder for the application id, server URL and client key; ParseApiRequest builds each
 * URL by appending its path to serverUrl.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

public class ParseConfiguration {

    public final String applicationId;
    public final String serverUrl;
    public final String clientKey;

    public ParseConfiguration(String applicationId, String serverUrl, String clientKey, String masterKey) {
        this.applicationId = applicationId;
        this.serverUrl = serverUrl;
        this.clientKey = clientKey;
    }
}
