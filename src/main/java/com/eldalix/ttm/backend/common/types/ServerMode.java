/*
 * Lists three server modes with no data or behaviour attached.
 */
package com.eldalix.ttm.backend.common.types;

public enum ServerMode {
    LOCAL,
    TESTING,
    PRODUCTION
}
