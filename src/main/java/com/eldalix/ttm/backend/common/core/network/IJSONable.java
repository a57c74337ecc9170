package com.eldalix.ttm.backend.common.core.network;

import org.json.JSONObject;

/**
 * A value that encodes itself as the JSON object Parse stores for it.
 */
public interface IJSONable {
    JSONObject toJSON();
}
