package com.eldalix.ttm.backend.common.core.stateprocessor;

/**
 * Debounced state of one observer configuration; the MAY_GO_* steps wait for their delay.
 */
public enum InternalEventState {
    LOW,
    MAY_GO_HIGH,
    HIGH,
    MAY_GO_LOW
}
