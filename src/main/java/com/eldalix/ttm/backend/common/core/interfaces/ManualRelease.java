/*
 * Declares a single no-argument release() that implementers run on demand.
 */
package com.eldalix.ttm.backend.common.core.interfaces;

public interface ManualRelease {
    void release();
}
