package com.eldalix.ttm.backend.common.networking;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs network test cases and keeps the ones still running.
 */
public class NetworkTest {

    public final Set<NetworkTestCase> runningTestCases = ConcurrentHashMap.newKeySet();
}
