/*
 * Answers number-adder RPC requests from the shared MonitorComm event bus, replying through each
 * request with its number plus one and a fixed text.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

public class TestRpcServer {
    public final static Logger logger = TMLog.getLogger(TestRpcServer.class, LogLevel.info.level);
    public TestRpcServer() {
        // Guava then routes each NumberAdderRpcRequest posted on the bus to handleRpc by its
        // parameter type.
        MonitorComm.eventBus.register(this);
    }

    /**
     * Called when some another monitor-like client send RPC request.
     */
    @Subscribe
    public void handleRpc(CommonRpcRequests.NumberAdderRpcRequest request) {
        logger.finest("Recieved RPC request: " + request);

        // For example, a request carrying 41 gets a result of 42.
        CommonRpcResponses.NumberAdderRpcResponse response = new CommonRpcResponses.NumberAdderRpcResponse(request.getNumber() + 1, "This is long very long result test. This is long very long result test. This is long very long result test. This is long very long result test. ");
        logger.finest("Replying with response: " + response);
        request.response(response);
    }
}
