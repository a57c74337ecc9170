/*
 * Declares only a public static field of its own type and has no methods.
 */
package com.eldalix.ttm.backend.common.utils;

public class NumberTypeUtils {

    public static NumberTypeUtils instance;
}
