package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Logger;

/**
 * Subscribes to MonitorComm.eventBus on construction, so the Guava event bus keeps a reference to
 * this instance from then on.
 */
public class TestMessageHandling {
    public final static Logger logger = TMLog.getLogger(TestMessageHandling.class, LogLevel.info.level);
    public TestMessageHandling() {
        MonitorComm.eventBus.register(this);
    }

    /**
     * Called when some another monitor-like client send a Message.
     */
    @Subscribe
    public void handleMessage(CommonMessages.TestMessage message) {
        // Guava picks this handler by its parameter type, so it receives only CommonMessages.TestMessage
        // events.
        logger.finest("Handling message: " + message);
        logger.finest("From: " + message.getFrom());
    }
}
