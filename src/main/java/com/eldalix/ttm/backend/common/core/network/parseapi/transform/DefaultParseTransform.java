package com.eldalix.ttm.backend.common.core.network.parseapi.transform;

/**
 * The transform registered under "__default" in {@link ParseTransformContainer}.
 */
public class DefaultParseTransform {
}
