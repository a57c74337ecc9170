/*
 * On construction, creates a DefaultParseTransform and puts it in a local map under the key
 * "__default".
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.transform;

import java.util.HashMap;

public class ParseTransformContainer {

    public ParseTransformContainer() {
        new HashMap<>().put("__default", new DefaultParseTransform());
    }
}
