/*
 * Receives messages from the MonitorComm event bus and posts each one again on the thread the
 * message asks for: the platform main thread, or the message's own executor.
 */
package com.eldalix.ttm.backend.common.comm.tasks.messages;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;

import java.util.concurrent.Executor;

public class MessageProcessor
{
    /**
     * This comes from MonitorComm.eventBus, so posting here reaches the subscribers of that shared
     * bus.
     */
    public final EventBus eventBus;

    public MessageProcessor()
    {
        this.eventBus = MonitorComm.eventBus;
    }

    static
    {
        TMLog.getLogger(MessageProcessor.class, LogLevel.info.level);
    }

    @Subscribe
    public void messageReceived(AbstractMessage message)
    {
        // Dispatch on the main thread unless the message asks for its own executor
        if (message.getRunOnMainThread())
        {
            PlatformThreading.runOnMainThread(() -> {
                eventBus.post(message);
            });
        }
        else
        {
            // The executor must be non-null when runOnMainThread is false, or execute throws
            // NullPointerException.
            Executor executor = message.getThreadExecutor();
            executor.execute(() -> {
                eventBus.post(message);
            });
        }
    }
}
