package com.eldalix.ttm.backend.common.core.network.parseapi.coders;

/**
 * The decoding counterpart of {@link ParseJSONEncoder}, held by the Parse singleton; objects
 * decode the server's JSON themselves (see ParseObject).
 */
public class ParseJSONDecoder {
}
