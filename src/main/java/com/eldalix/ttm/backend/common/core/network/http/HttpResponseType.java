package com.eldalix.ttm.backend.common.core.network.http;

/**
 * ERROR_RESPONSE marks a transport failure (no HTTP status); NORMAL_RESPONSE a response that
 * arrived, whatever its status.
 */
public enum HttpResponseType {
    NORMAL_RESPONSE,
    ERROR_RESPONSE
}
