package com.eldalix.ttm.backend.common.comm;

import androidx.camera.core.processing.i_2;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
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
import com.eldalix.ttm.backend.common.comm.messages.Multipart;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;

import java.util.Arrays;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Process-wide entry point for sending items. It holds the multipart processor, receiving manager
 * and hub, wired together once.
 */
public class MonitorComm {
    public static final EventBusExtended eventBus = new EventBusExtended(new i_2(0));
    public static MonitorComm instance;
    public RpcProcessor rpcProcessor;
    public MessageProcessor messageProcessor;
    public final ReceivingManager receivingManager;
    public final CommunicationHub communicationHub;
    public final MultipartProcessor multipartProcessor;

    public static final LogLevel logLevel = LogLevel.DEBUG;
    public static final Logger logger = TMLog.getLogger(MonitorComm.class, logLevel.level);

    /**
     * The synchronized method and the inner block lock the same class object, so the singleton is
     * created once even under concurrent first calls.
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

    /**
     * Order matters: the receiving manager takes the multipart processor, and the hub takes the
     * receiving manager.
     */
    public MonitorComm() {
        this.multipartProcessor = new MultipartProcessor();
        ReceivingManager receivingManager = new ReceivingManager(multipartProcessor);
        this.receivingManager = receivingManager;
        this.communicationHub = new CommunicationHub(receivingManager);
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
            logger.fine("SND >>>> " + PBDebug.toDebugString(item.asEnvelope()));
        }
        // Only requests inside a MessagePack are registered here. All of them are registered
        // before anything is dispatched, including when the pack is split.
        if (item instanceof MessagePack) {
            RpcProcessor processor = getRpcProcessor();
            MessagePack pack = (MessagePack) item;
            for (AbstractItem packItem : pack.getItems()) {
                if (packItem instanceof AbstractRpcRequest) {
                    AbstractRpcRequest request = (AbstractRpcRequest) packItem;
                    if (RpcProcessor.logLevel.isEnabled()) {
                        RpcProcessor.logger.fine("Registering rpc " + request);
                    }
                    processor.registerRpc(jid, request, request.getCallback());
                }
            }
            if (logLevel.isEnabled()) {
                logger.fine("Sending message pack to " + jid);
            }
        }
        MultipartProcessor multipartProcessor = getInstance().multipartProcessor;

        DispatchingCallback dispatcher = new DispatchingCallback(15, jid);

        PbComm.Envelope envelope = item.asEnvelope();
        if (envelope.getSerializedSize() < 63000) {
            dispatcher.sendMessage(item);
            return;
        }
        // Envelopes of 63000 bytes or more are split into numbered parts sharing one id
        byte[] serialized = envelope.toByteArray();
        String uuid = UUIDUtils.randomUuid();
        // Example: 130000 bytes gives 130000 / 63000 + 1 = 3 parts of 63000, 63000 and 4000 bytes.
        int parts = (serialized.length / 63000) + 1;
        int i = 0;
        while (i < parts) {
            // Every part but the last is exactly 63000 bytes, and the last takes the remainder.
            int chunkLength = i + 1 < parts ? 63000 : serialized.length - (i * 63000);
            byte[] chunk = Arrays.copyOfRange(serialized, i * 63000, (i * 63000) + chunkLength);
            // The shared id and the part count tie the parts of one envelope together.
            PbComm.MultiPart multiPart = PbComm.MultiPart.newBuilder()
                    .setPartIndex(i)
                    .setData(ByteString.copyFrom(chunk, 0, chunk.length))
                    .setPartCount(parts)
                    .setMessageId(uuid)
                    .build();

            // Each part carries the sender and transport method of the original item, so the parts
            // keep its addressing.
            Jid from = item.getFrom();
            TransportMethod transport = item.getTransportMethod();
            Multipart.MultiPartMessage multiparted = new Multipart.MultiPartMessage(multiPart);
            multiparted.setFrom(from);
            multiparted.setTransportMethod(transport);
            dispatcher.sendMessage(multiparted);
            i++;
        }
    }
}
