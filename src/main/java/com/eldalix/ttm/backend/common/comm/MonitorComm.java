/*
 * Process-wide hub for sending and receiving items. The singleton wires a multipart processor into
 * a receiving manager and a communication hub, and registers the message and RPC processors on the
 * receiving manager's bus. sendItem logs the item and registers any RPC requests contained in a
 * MessagePack. It then splits the item through the multipart processor into a dispatching callback
 * bound to the target Jid.
 */
package com.eldalix.ttm.backend.common.comm;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationHub;
import com.eldalix.ttm.backend.common.comm.core.ReceivingManager;
import com.eldalix.ttm.backend.common.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.common.comm.core.utils.EventBusExtended;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.MessagePack;
import com.eldalix.ttm.backend.common.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;


public class MonitorComm {
    /**
     * The handler reads MonitorComm.logger only when a subscriber fails, which is after class
     * initialization, so declaring the logger further down causes no problem.
     */
    public static final EventBusExtended eventBus = new EventBusExtended(
            (exception, context) -> MonitorComm.logger.log(Level.SEVERE, "Subscriber " + context.getSubscriberMethod() + " failed on " + context.getEvent(), exception));
    public static MonitorComm instance;
    public RpcProcessor rpcProcessor;
    public MessageProcessor messageProcessor;
    public final ReceivingManager receivingManager;
    public final CommunicationHub communicationHub;
    public final MultipartProcessor multipartProcessor;

    public static final LogLevel logLevel = LogLevel.DEBUG;
    public static final Logger logger = TMLog.getLogger(MonitorComm.class, logLevel.level);

    /**
     * A static synchronized method already holds the class monitor, so the inner block locks the
     * same object again reentrantly and adds no further exclusion.
     */
    public static synchronized MonitorComm getInstance() {
        MonitorComm monitorComm;
        synchronized (MonitorComm.class) {
            if (instance == null) {
                instance = new MonitorComm();
            }
            monitorComm = instance;
        }
        return monitorComm;
    }

    public MonitorComm() {
        // Construction order is forced by the dependencies: the receiving manager needs the
        // multipart processor, and the hub needs the receiving manager.
        this.multipartProcessor = new MultipartProcessor();
        ReceivingManager receivingManager = new ReceivingManager(multipartProcessor);
        this.receivingManager = receivingManager;
        this.communicationHub = new CommunicationHub(receivingManager);
        // Received items reach the processors through the receiving manager's bus.
        this.messageProcessor = new MessageProcessor();
        this.rpcProcessor = new RpcProcessor();
        // The processors subscribe to the receiving manager's own bus, not to the static eventBus
        // above.
        receivingManager.eventBus.register(messageProcessor);
        receivingManager.eventBus.register(rpcProcessor);
    }

    @Nonnull
    public static MessageProcessor getMessageProcessor() {
        return getInstance().messageProcessor;
    }

    @Nonnull
    public static RpcProcessor getRpcProcessor() {
        return getInstance().rpcProcessor;
    }

    @ObjectiveCName("sendItem:item:")
    public static void sendItem(Jid jid, AbstractItem item) {
        if (logLevel.isEnabled()) {
            // The envelope and its debug string are built only while debug logging is enabled.
            logger.fine("SND >>>> " + PBDebug.toDebugString(item.asEnvelope()));
        }
        // Only direct children of a MessagePack are checked, so an RPC request sent on its own, or
        // one inside a nested pack, is not registered here.
        if (item instanceof MessagePack) {
            RpcProcessor processor = getRpcProcessor();
            MessagePack pack = (MessagePack) item;
            for (AbstractItem packItem : pack.getItems()) {
                if (packItem instanceof AbstractRpcRequest) {
                    AbstractRpcRequest request = (AbstractRpcRequest) packItem;
                    if (RpcProcessor.logLevel.isEnabled()) {
                        RpcProcessor.logger.fine("Registering rpc " + request);
                    }
                    // Each request is registered with its callback before the item is split and
                    // dispatched below.
                    processor.registerRequest(jid, request, request.getCallback());
                }
            }
            if (logLevel.isEnabled()) {
                logger.fine("Sending message pack to " + jid);
            }
        }
        MultipartProcessor multipartProcessor = getInstance().multipartProcessor;

        DispatchingCallback dispatcher = new DispatchingCallback(15, jid);

        // Every item, whether a pack or not, goes through split with a fresh dispatcher bound to
        // this jid.
        multipartProcessor.split(item, dispatcher);
    }
}
