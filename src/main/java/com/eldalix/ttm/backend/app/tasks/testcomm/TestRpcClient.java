package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * Holds the shared logger that the NumberAdderCallback writes to.
 */
public class TestRpcClient {
    public final static Logger logger = TMLog.getLogger(TestRpcClient.class, LogLevel.info.level);

    public int count = 1;
}
