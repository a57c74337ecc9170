/*
 * Hands its stored message to the processor's handler when run; type 0 and every other type make
 * the same handleMessage call, so the type value does not change behaviour.
 */
package comm.dispatch;

import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.common.comm.tasks.messages.MessageProcessor;

public final class MessageDispatchTask implements Runnable
{
    public final AbstractMessage message;
    public final MessageProcessor processor;
    public final int type;

    public MessageDispatchTask(final MessageProcessor processor, final AbstractMessage message, final int type) {
        this.type = type;
        this.processor = processor;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // The handler is read from the processor when the task runs, not when it is built,
                // so the handler held at run time receives the message.
                this.processor.handler.handleMessage(this.message);
                return;
            }
            default: {
                this.processor.handler.handleMessage(this.message);
                return;
            }
        }
    }
}
