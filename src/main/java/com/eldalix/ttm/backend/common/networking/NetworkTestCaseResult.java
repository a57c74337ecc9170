package com.eldalix.ttm.backend.common.networking;

/**
 * The outcome of one network test case.
 */
public enum NetworkTestCaseResult {
    OK,
    ISSUE
}
