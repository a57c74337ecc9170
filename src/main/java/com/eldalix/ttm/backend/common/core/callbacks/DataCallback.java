/*
 * Interface that declares no methods, so implementers need provide nothing.
 */
package com.eldalix.ttm.backend.common.core.callbacks;

public interface DataCallback {
}
