/*
 * Turns protobuf envelopes from a peer into items and dispatches them. Multipart parts are
 * collected per sender in the processor's shared puzzle map until the message is complete. Message
 * packs are unpacked by calling this method again for each inner envelope. Any other envelope is
 * converted by the message, RPC request or RPC response factory, then checked against transport
 * and pairing rules. Accepted items are posted to the event bus as a task on the messaging
 * executor.
 */
package com.eldalix.ttm.backend.common.comm.core;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.common.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;

import java.util.logging.Logger;

import pb.PbComm;

/**
 * Komponenta, ktera prijima zpravy a prizpusobuje jim akce.
 */
public class ReceivingManager {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ReceivingManager.class, logLevel.level);
    /**
     * Read once at construction, so the session's XMPP client and roster must already exist when a
     * ReceivingManager is created.
     */
    public final Roster roster = AppSession.getInstance().xmppClient.roster;
    public final MultipartProcessor multipartProcessor;
    /**
     * Subscribers get each accepted AbstractItem on the messaging executor's thread, not on the
     * thread that called receiveEnvelope.
     */
    public final EventBus eventBus = new EventBus();

    public ReceivingManager(MultipartProcessor multipartProcessor) {
        this.multipartProcessor = multipartProcessor;
    }

    @ObjectiveCName("receiveEnvelope:from:and:")
    public void receiveEnvelope(Jid from, PbComm.Envelope envelope, TransportMethod method) {
        // Ping requests and ping responses are never logged; every other envelope is logged at
        // fine level, and only when the log level is verbose.
        if (!(envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCREQUEST &&
                envelope.getRpcRequest().getRpcRequestCase() == PbComm.RPCRequest.RpcRequestCase.PINGREQUEST)
                && !(envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCRESPONSE &&
                envelope.getRpcResponse().getRpcResponseCase() == PbComm.RPCResponse.RpcResponseCase.PINGRESPONSE)) {
            if (logLevel.isVerbose()) {
                logger.fine(new StringBuilder("RCV <<<< ").append(PBDebug.toDebugString(envelope)).append(" from: ")
                        .append(from).append("(").append(method).append(")").toString());
            }
        }

        // Check if we have multipart message and if so, try to process it.
        if (envelope.getTypeCase() == PbComm.Envelope.TypeCase.MULTIPART) {
            PbComm.MultiPart multipart = envelope.getMultipart();
            // Puzzles are keyed by the sender's key, so each sender can have only one multipart
            // message in progress at a time.
            MultipartProcessor.MultipartPuzzle puzzle = multipartProcessor.puzzles.get(from.getKey());
            if (puzzle == null) {
                // A null result from create means no puzzle is stored and this part is dropped.
                puzzle = MultipartProcessor.MultipartPuzzle.create(multipart);
                if (puzzle != null) {
                    multipartProcessor.puzzles.put(from.getKey(), puzzle);
                }
            } else if (!puzzle.uuid.equals(multipart.getMessageId())) {
                // A part of another multipart message replaces the unfinished puzzle
                multipartProcessor.puzzles.remove(from.getKey());
                puzzle = MultipartProcessor.MultipartPuzzle.create(multipart);
                if (puzzle != null) {
                    multipartProcessor.puzzles.put(from.getKey(), puzzle);
                }
            } else if (puzzle.accepts(multipart)) {
                puzzle.addPart(multipart);
            } else {
                // A part with the current message id that the puzzle rejects throws away the whole
                // unfinished message, parts already received included.
                multipartProcessor.puzzles.remove(from.getKey());
                puzzle = null;
            }
            // Completion test: with totalParts 5 and firstPartIndex 1, the puzzle is complete once
            // receivedParts reaches 4.
            if (puzzle != null && puzzle.totalParts - puzzle.firstPartIndex == puzzle.receivedParts) {
                Preconditions.checkState(puzzle.totalParts - puzzle.firstPartIndex == puzzle.receivedParts,
                        "Cannot get protobuff message from non complete puzzle.");
                try {
                    // The joined bytes of all parts are parsed as one new envelope. It then goes
                    // through the rest of this method, so it may itself be a message pack.
                    envelope = PbComm.Envelope.parseFrom(puzzle.data.toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    envelope = null;
                }
                // The puzzle is removed once it is complete, whether or not parsing succeeded, so
                // the sender's next part starts a new puzzle.
                multipartProcessor.puzzles.remove(from.getKey());
            } else {
                envelope = null;
            }
            // An incomplete puzzle, a dropped part or a parse failure ends handling here until
            // more parts arrive.
            if (envelope == null) return;
        }

        // Detect a message pack.
        if (envelope.getTypeCase() == PbComm.Envelope.TypeCase.MESSAGEPACK) {
            if (logLevel.isVerbose()) {
                logger.fine("Message pack! contains " + envelope.getMessagePack().getEnvelopeList().size() + " messages.");
            }
            for (PbComm.Envelope e : envelope.getMessagePack().getEnvelopeList()) {
                // Each inner envelope goes through the whole method again, with the same sender
                // and transport, so multipart and nested-pack handling apply to it too.
                receiveEnvelope(from, e, method);
            }
            return; // processing is done here
        }

        AbstractItem item = null;
        // Holds a short label of the payload case. It is written to the crash-report custom key
        // only when the item is accepted.
        String s = "";

        switch (envelope.getTypeCase()) {
            case MESSAGE:
                PbComm.Message msg = envelope.getMessage();
                // Message cases the factory does not know, including an unset payload, leave item
                // null.
                item = CommonMessages.monitorsMessages.fromPbMessage(msg);
                s = "message: " + envelope.getMessage().getMessageCase();
                if (item != null) {
                    item.setFrom(from);
                    item.setTransportMethod(method);
                }
                break;
            case RPCREQUEST:
                PbComm.RPCRequest rpcRequest = envelope.getRpcRequest();
                item = CommonRpcRequests.monitorsRpcRequests.createRequest(rpcRequest);
                if (item != null) {
                    item.setFrom(from);
                    item.setTransportMethod(method);
                    ((AbstractRpcRequest) item).setUuid(rpcRequest.getUuid());
                }
                s = "rpcRequest: " + envelope.getRpcRequest().getRpcRequestCase();
                break;
            case RPCRESPONSE:
                PbComm.RPCResponse rpcResponse = envelope.getRpcResponse();
                item = CommonRpcResponses.monitorsRpcResponses.createResponse(rpcResponse);
                if (item != null) {
                    item.setFrom(from);
                    item.setTransportMethod(method);
                    ((AbstractRpcResponse) item).setUuid(rpcResponse.getUuid());
                }
                s = "rpcResponse: " + envelope.getRpcResponse().getRpcResponseCase();
                break;
            // An envelope with no recognised type reaches this branch and leaves item null, so it
            // is reported twice: here, and again as an unknown message below.
            default:
                CrashlyticsLogger.logWithParams(new CrashlyticsException("Unsupported category", "receivingManager", null));
        }

        if (item == null) {
            CrashlyticsLogger.logWithParams(new CrashlyticsException("Unknown message", "receivingManager", ImmutableMap.of("message", envelope)));
            logger.warning("Ignoring unknown message - " + envelope);
            return;
        }

        // Check if item can be processed and is allowed for sender's Jid
        boolean isChecked = true;
        // Items that are not allowed for unpaired senders need the sender to be a device in the
        // roster.
        if (!item.allowedForUnpaired()) {
            if (roster.findDevice(from) == null) {
                isChecked = false;
            }
        }

        // The rules are checked in this order: WebRTC, then XMPP, then pairing. Only the first
        // rule that fails is logged, and the item is dropped without being dispatched.
        if (!item.allowedOnWebRTC() && method == TransportMethod.WEBRTC) {
            logger.warning(String.format("Message not allowed on WebRTC channel! (%s)", item));
        } else if (!item.allowedOnXmpp() && method == TransportMethod.XMPP) {
            logger.warning(String.format("Message not allowed on XMPP channel! (%s)", item));
        } else if (!isChecked) {
            logger.warning(String.format("Message from invalid user %s (%s)", from, item));
        } else {
            // The post runs later on the messaging executor, so this method returns before any
            // subscriber has run. The cast needs DefinedThreads.messagingExecutor to be a
            // MySingleThreadExecutor; otherwise it throws ClassCastException.
            CrashlyticsLogger.backend.setCustomKey("latestMessageReceived", s);
            // Hand the item over for processing on the shared executor
            final AbstractItem receivedItem = item;
            ((MySingleThreadExecutor) DefinedThreads.messagingExecutor).submit(() -> eventBus.post(receivedItem));
        }
    }
}
