package com.eldalix.ttm.backend.common.networking;

/**
 * Receives the result of a network test case once it finishes: a {@link NetworkTestCaseResult},
 * a map of results, or a status object, depending on the test.
 */
public interface NetworkTestCaseCallback {
    void onStatusResult(Object values);
}
