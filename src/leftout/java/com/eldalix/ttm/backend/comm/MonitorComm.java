/*
 * Central communication singleton and the sending path for outgoing items. The constructor wires a
 * MultipartProcessor into a ReceivingManager and that into a CommunicationHub, and getInstance
 * creates the one shared instance on first use. send first registers every RPC request found
 * inside a MessagePack with the RpcProcessor. It then serializes the item to a protobuf envelope
 * and hands it to the hub, splitting envelopes of 63000 bytes or more into numbered MultiPart
 * messages that share one random id.
 */
package com.eldalix.ttm.backend.comm;

import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationHub;
import com.eldalix.ttm.backend.comm.core.ReceivingManager;
import com.eldalix.ttm.backend.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.MessagePack;
import com.eldalix.ttm.backend.comm.messages.Multipart;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcProcessor;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class MonitorComm {

	public static final LogLevel logLevel = LogLevel.info;
	public static final Logger logger = TMLog.getLogger(MonitorComm.class, logLevel.level);

	public static MonitorComm instance;
	public static final EventBus eventBus = new EventBus();

	public MessageProcessor messageProcessor;
	public RpcProcessor rpcProcessor;
	public final MultipartProcessor multipartProcessor;
	public final CommunicationHub communicationHub;
	public final ReceivingManager receivingManager;

	/**
	 * Each component takes the one built before it, so the multipart processor must exist before
	 * the receiving manager, and that before the hub.
	 */
	public MonitorComm() {
		multipartProcessor = new MultipartProcessor();
		receivingManager = new ReceivingManager(multipartProcessor);
		communicationHub = new CommunicationHub(receivingManager);
	}

	/**
	 * Synchronized so that concurrent first calls create only one MonitorComm.
	 */
	public static synchronized MonitorComm getInstance() {
		if (instance == null) {
			instance = new MonitorComm();
		}
		return instance;
	}

	/**
	 * Both getters go through getInstance, so calling either creates the singleton if it does not
	 * exist yet.
	 */
	@Nonnull
	public static MessageProcessor getMessageProcessor() {
		return getInstance().messageProcessor;
	}

	@Nonnull
	public static RpcProcessor getRpcProcessor() {
		return getInstance().rpcProcessor;
	}

	@ObjectiveCName("send:message:")
	public static void send(Jid to, AbstractItem abstractItem) {
		if(logLevel.isVerbose()) {
			logger.fine("SND >>>> " + PBDebug.toDebugString(abstractItem.asEnvelope()));
		}

		// handle message pack
		if(abstractItem instanceof MessagePack) {
			MessagePack messagePack = (MessagePack) abstractItem;
			RpcProcessor rpcProcessor = getRpcProcessor();
			for (AbstractItem packItem : messagePack.getItems()) {
				if (packItem instanceof AbstractRpcRequest) {
					AbstractRpcRequest rpcRequest = (AbstractRpcRequest) packItem;
					if (RpcProcessor.logLevel.isVerbose()) {
						RpcProcessor.logger.fine("Registering rpc " + rpcRequest);
					}
					// Each RPC in the pack is registered against the destination Jid with its own
					// callback before anything is sent. Items that are not RPC requests are only
					// sent.
					rpcProcessor.registerRpc(to, rpcRequest, 0L, rpcRequest.getCallback());
				}
			}

			if(logLevel.isVerbose()) {
				logger.fine("Sending message pack to " + to);
			}
		}

		// split the item into multiparts if it is too big
		Consumer<AbstractItem> sender = itemToSend -> getInstance().communicationHub.send(to, itemToSend);
		PbComm.Envelope envelope = abstractItem.asEnvelope();
		// Envelopes under 63000 serialized bytes go to the hub unchanged, as the original item.
		if (envelope.getSerializedSize() < 63000) {
			sender.accept(abstractItem);
		} else {
			byte[] envelopeBytes = envelope.toByteArray();
			String multipartId = UUIDUtils.randomUuid();
			// Integer division plus one: a 130000-byte envelope gives 130000 / 63000 + 1 = 3
			// parts, of 63000, 63000 and 4000 bytes.
			int partCount = envelopeBytes.length / 63000 + 1;
			int nextIndex;
			for (int index = 0; index < partCount; index = nextIndex) {
				nextIndex = index + 1;
				// Every part but the last is a full 63000 bytes, and the last takes what is left
				// after index * 63000.
				int length = nextIndex < partCount ? 63000 : envelopeBytes.length - index * 63000;
				int offset = index * 63000;
				byte[] chunk = Arrays.copyOfRange(envelopeBytes, offset, length + offset);
				PbComm.MultiPart part = PbComm.MultiPart.newBuilder()
						.setIndex(index)
						.setData(ByteString.copyFrom(chunk))
						.setCount(partCount)
						.setId(multipartId)
						.build();
				// The new MultiPartMessage item gets the original item's from Jid and transport
				// method, so each part is sent with the same ones as the whole item.
				Jid from = abstractItem.getFrom();
				TransportMethod transportMethod = abstractItem.getTransportMethod();
				AbstractItem<PbComm.MultiPart> multiPartItem = new Multipart.MultiPartMessage(part);
				multiPartItem.setFrom(from);
				multiPartItem.setTransportMethod(transportMethod);
				sender.accept(multiPartItem);
			}
		}
	}
}
