package com.eldalix.ttm.backend.common.comm.core;

import logging.LogWriter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.utils.MySingleThreadExecutor;
import com.eldalix.ttm.backend.common.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.common.comm.messages.Messages;
import com.eldalix.ttm.backend.common.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.common.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsException;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;

import java.util.Objects;
import java.util.logging.Logger;

import tasks.ItemSubmitTask;

import pb.PbComm;

/**
 * Komponenta, ktera prijima zpravy a prizpusobuje jim akce.
 */
public class ReceivingManager {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ReceivingManager.class, logLevel.level);
    /**
     * The roster is read from AppSession when the object is built, so the session must already
     * exist before a ReceivingManager is constructed.
     */
    public final Roster roster = AppSession.getInstance().getRoster();
    public final MultipartProcessor multipartProcessor;
    /**
     * Each ReceivingManager has its own EventBus, so subscribers must register on this instance to
     * see its events.
     */
    public final EventBus eventBus = new EventBus();

    /**
     * The multipart processor holds the per-sender puzzle map that this class reads and updates
     * while joining parts.
     */
    public ReceivingManager(MultipartProcessor multipartProcessor) {
        this.multipartProcessor = multipartProcessor;
    }

    /**
     * This fixes the Objective-C selector name, so renaming the Java method or its parameters does
     * not change it for callers on that side.
     */
    @ObjectiveCName("receiveEnvelope:from:and:")
    public void receiveEnvelope(Jid from, PbComm.Envelope envelope, TransportMethod method) {
        // Pings travel in both directions all the time, so ping requests and ping responses are
        // left out of the verbose receive log to keep it readable.
        if (!(envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCREQUEST &&
                envelope.getRpcRequest().getRpcRequestCase() == PbComm.RPCRequest.RpcRequestCase.PINGREQUEST)
                && !(envelope.getTypeCase() == PbComm.Envelope.TypeCase.RPCRESPONSE &&
                envelope.getRpcResponse().getRpcResponseCase() == PbComm.RPCResponse.RpcResponseCase.PINGRESPONSE)) {
            if (logLevel.isVerbose()) {
                // Verbose receive logging builds the full debug text of the envelope, so it stays
                // behind the level check.
                LogWriter.log(new StringBuilder("RCV <<<< ").append(PBDebug.toDebugString(envelope)).append(" from: ")
                        .append(from).append("(").append(method), ")", logger);
            }
        }

        // Check if we have multipart message and if so, try to process it.
        if (envelope.getTypeCase() == PbComm.Envelope.TypeCase.MULTIPART) {
            PbComm.MultiPart multipart = envelope.getMultipart();
            // In-progress multipart messages are keyed by the sender's key, so each sender has at
            // most one puzzle being assembled at a time.
            MultipartProcessor.MultipartPuzzle puzzle = multipartProcessor.puzzles.get(from.getKey());
            if (puzzle == null) {
                // create may return null. In that case nothing is stored and the part is dropped
                // by the null check further down.
                puzzle = MultipartProcessor.MultipartPuzzle.create(multipart);
                if (puzzle != null) {
                    multipartProcessor.puzzles.put(from.getKey(), puzzle);
                }
            } else if (!puzzle.uuid.equals(multipart.getUuid())) {
                // A part of another multipart message replaces the unfinished puzzle
                multipartProcessor.puzzles.remove(puzzle.uuid);
                // A part with a different uuid starts a fresh puzzle from this part. The put below
                // overwrites the sender's entry, so the parts collected for the earlier uuid are
                // discarded.
                puzzle = MultipartProcessor.MultipartPuzzle.create(multipart);
                if (puzzle != null) {
                    multipartProcessor.puzzles.put(from.getKey(), puzzle);
                }
            } else if (puzzle.accepts(multipart)) {
                puzzle.addPart(multipart);
            } else {
                multipartProcessor.puzzles.remove(puzzle.uuid);
                // A part the puzzle does not accept ends assembly. With puzzle null, the envelope
                // is set to null below and this part is dropped.
                puzzle = null;
            }
            // The puzzle is complete when receivedParts equals totalParts minus firstPartIndex.
            // For example, with totalParts 5 and firstPartIndex 1, the puzzle completes when
            // receivedParts reaches 4.
            if (puzzle != null && puzzle.totalParts - puzzle.firstPartIndex == puzzle.receivedParts) {
                Preconditions.c(puzzle.totalParts - puzzle.firstPartIndex == puzzle.receivedParts,
                        "Cannot get protobuff message from non complete puzzle.");
                try {
                    // The joined bytes form a whole Envelope. It then goes through the rest of
                    // this method as if it had arrived in one piece, so it can itself be a message
                    // pack.
                    envelope = PbComm.Envelope.parseFrom(puzzle.data.toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // Bytes that do not parse are dropped after the stack trace is printed. The
                    // sender gets no error.
                    envelope = null;
                }
                // The finished puzzle is removed whether or not parsing succeeded, so the sender's
                // next multipart part starts a new puzzle.
                multipartProcessor.puzzles.remove(from.getKey());
            } else {
                // An incomplete puzzle yields nothing yet. The stored puzzle waits for further
                // parts from the same sender.
                envelope = null;
            }
            // This covers four cases: a part that is still waiting, a part that could not start a
            // puzzle, a rejected part, and an unparsable result. None of them reaches dispatch.
            if (envelope == null) return;
        }

        // Detect a message pack.
        if (envelope.getTypeCase() == PbComm.Envelope.TypeCase.MESSAGEPACK) {
            if (logLevel.isVerbose()) {
                // Only the number of packed envelopes is logged here. Each inner envelope is then
                // logged on its own by the recursive call.
                logger.fine("Message pack! contains " + envelope.getMessagePack().getEnvelopeList().size() + " messages.");
            }
            // Each packed envelope is handled by a full recursive call in list order, with the
            // same sender and transport. Nested packs and multipart parts therefore work inside a
            // pack. An empty pack does nothing.
            for (PbComm.Envelope e : envelope.getMessagePack().getEnvelopeList()) {
                receiveEnvelope(from, e, method);
            }
            // The pack envelope itself is never turned into an item.
            return; // processing is done here
        }

        // item stays null for any type or subcase not matched below. That null case is reported
        // and ignored after the switch.
        AbstractItem item = null;
        // s only names the received case for the Crashlytics custom key. It is set even when item
        // stays null but is used only when the item is dispatched.
        String s = "";

        switch (envelope.getTypeCase()) {
            case MESSAGE:
                PbComm.Message msg = envelope.getMessage();
                // Message cases not listed here, including an unset payload, fall through with
                // item still null.
                switch (msg.getMessageCase()) {
                    case TEST_MESSAGE:
                        item = new Messages.TestMessage(msg.getTestMessage());
                        break;
                    case BATTERYSTATUS:
                        item = new Messages.BatteryStatusMessage(msg.getBatteryStatus());
                        break;
                    case APPSTATEMESSAGE:
                        item = new Messages.AppStateMessage(msg.getAppStateMessage());
                        break;
                    case STOPVIDEOBROADCASTINGMESSAGE:
                        item = new Messages.StopVideoBroadcastingMessage(msg.getStopVideoBroadcastingMessage());
                        break;
                    case VIDEORECORDINGDIDFINISHMESSAGE:
                        item = new Messages.VideoRecordingDidFinishMessage(msg.getVideoRecordingDidFinishMessage());
                        break;
                    case REMOTE_SETTINGS:
                        item = new Messages.DataRemoteSettingsMessage(msg.getRemoteSettings());
                        break;
                    case AUDIO_PACKET:
                        item = new Messages.AudioPacket(msg.getAudioPacket());
                        break;
                    case BABYSTATIONAUDIOSTATEMESSAGE:
                        item = new Messages.BabyStationAudioStateMessage(msg.getBabyStationAudioStateMessage());
                        break;
                    case CAMERAANDFLASHLIGHTSTATE:
                        item = new Messages.CameraAndFlashlightState(msg.getCameraAndFlashlightState());
                        break;
                    case SETVIDEOFLASHLIGHTMESSAGE:
                        item = new Messages.SetVideoFlashlightMessage(msg.getSetVideoFlashlightMessage());
                        break;
                    case REQUESTPAIRINGMESSAGE:
                        item = new Messages.RequestPairingMessage(msg.getRequestPairingMessage());
                        break;
                    case REQUESTPAIRINGRESPONSEMESSAGE:
                        item = new Messages.RequestPairingResponseMessage(msg.getRequestPairingResponseMessage());
                        break;
                    case WEBRTCCREATEOFFERMESSAGE:
                        item = new Messages.WebRTCCreateOfferMessage(msg.getWebRTCCreateOffer());
                        break;
                    case WEBRTCCREATEANSWERMESSAGE:
                        item = new Messages.WebRTCCreateAnswerMessage(msg.getWebRTCCreateAnswer());
                        break;
                    case WEBRTCCANDIDATEMESSAGE:
                        item = new Messages.WebRTCCandidateMessage(msg.getWebRTCCandidate());
                        break;
                    case CLOUDACCOUNTSYNCMESSAGE:
                        item = new Messages.CloudAccountSyncMessage(msg.getCloudAccountSyncMessage());
                        break;
                    case COMMANDPLAYERSTATE:
                        item = new Messages.CommandPlayerState(msg.getCommandPlayerState());
                        break;
                    case STOPCOMMANDMESSAGE:
                        item = new Messages.StopCommandMessage(msg.getStopCommandMessage());
                        break;
                    case DEVICEUNPAIREDMESSAGE:
                        item = new Messages.DeviceUnpairedMessage(msg.getDeviceUnpairedMessage());
                        break;
                    case ACTIVITYLOGUPDATEMESSAGE:
                        item = new Messages.ActivityLogUpdateMessage(msg.getActivityLogUpdateMessage());
                        break;
                    case LULLABYPLAYERSTATEMESSAGE:
                        item = new Messages.LullabyPlayerStateMessage(msg.getLullabyPlayerStateMessage());
                        break;
                    case PARENTSTATIONSTATEMESSAGE:
                        item = new Messages.ParentStationStateUpdateMessage(msg.getParentStationStateMessage());
                        break;
                    case BABYSTATIONSTATEMESSAGE:
                        item = new Messages.BabyStationStateUpdateMessage(msg.getBabyStationStateMessage());
                        break;
                }
                s = "message: " + envelope.getMessage().getMessageCase();
                // Sender and transport are stored on the item before the allow checks. The item
                // carries them into the submitted task.
                if (item != null) {
                    Objects.toString(msg.getMessageCase());
                    item.setFrom(from);
                    item.setTransportMethod(method);
                }
                break;
            case RPCREQUEST:
                PbComm.RPCRequest rpcRequest = envelope.getRpcRequest();
                // Every case here must build a subclass of AbstractRpcRequest. The cast below
                // relies on that, and a case producing another item type would throw
                // ClassCastException.
                switch (rpcRequest.getRpcRequestCase()) {
                    case START_MONITORING_RPC_REQUEST:
                        RpcRequests.StartMonitoringRpcRequest startMonitoringRpcRequest = new RpcRequests.StartMonitoringRpcRequest(rpcRequest.getStartMonitoringRPCRequest());
                        item = startMonitoringRpcRequest;
                        break;
                    case STOP_MONITORING_RPC_REQUEST:
                        RpcRequests.StopMonitoringRpcRequest stopMonitoringRpcRequest = new RpcRequests.StopMonitoringRpcRequest(rpcRequest.getStopMonitoringRPCRequest());
                        item = stopMonitoringRpcRequest;
                        break;
                    case STOP_MONITORING_FROM_BABY_RPC_REQUEST:
                        RpcRequests.StopMonitoringFromBabyRpcRequest stopMonitoringFromBabyRpcRequest = new RpcRequests.StopMonitoringFromBabyRpcRequest(rpcRequest.getStopMonitoringFromBabyRPCRequest());
                        item = stopMonitoringFromBabyRpcRequest;
                        break;
                    case START_VIDEO_BROADCASTING_RPC_REQUEST:
                        RpcRequests.StartVideoBroadcastingRpcRequest startVideoBroadcastingRpcRequest = new RpcRequests.StartVideoBroadcastingRpcRequest(rpcRequest.getStartVideoBroadcastingRPCRequest());
                        item = startVideoBroadcastingRpcRequest;
                        break;
                    case STOP_VIDEO_BROADCASTING_RPC_REQUEST:
                        RpcRequests.StopVideoBroadcastingRpcRequest stopVideoBroadcastingRpcRequest = new RpcRequests.StopVideoBroadcastingRpcRequest(rpcRequest.getStopVideoBroadcastingRPCRequest());
                        item = stopVideoBroadcastingRpcRequest;
                        break;
                    case START_VIDEO_RECEIVING_RPC_REQUEST:
                        RpcRequests.StartVideoReceivingRpcRequest startVideoReceivingRpcRequest = new RpcRequests.StartVideoReceivingRpcRequest(rpcRequest.getStartVideoReceivingRPCRequest());
                        item = startVideoReceivingRpcRequest;
                        break;
                    case STOP_VIDEO_RECEIVING_RPC_REQUEST:
                        RpcRequests.StopVideoReceivingRpcRequest stopVideoReceivingRpcRequest = new RpcRequests.StopVideoReceivingRpcRequest(rpcRequest.getStopVideoReceivingRPCRequest());
                        item = stopVideoReceivingRpcRequest;
                        break;
                    case START_VIDEO_RECORDING_RPC_REQUEST:
                        RpcRequests.StartVideoRecordingRpcRequest startVideoRecordingRpcRequest = new RpcRequests.StartVideoRecordingRpcRequest(rpcRequest.getStartVideoRecordingRPCRequest());
                        item = startVideoRecordingRpcRequest;
                        break;
                    case STOP_VIDEO_RECORDING_RPC_REQUEST:
                        RpcRequests.StopVideoRecordingRpcRequest stopVideoRecordingRpcRequest = new RpcRequests.StopVideoRecordingRpcRequest(rpcRequest.getStopVideoRecordingRPCRequest());
                        item = stopVideoRecordingRpcRequest;
                        break;
                    case TAKE_VIDEO_SNAPSHOT_RPC_REQUEST:
                        RpcRequests.TakeVideoSnapshotRpcRequest takeVideoSnapshotRpcRequest = new RpcRequests.TakeVideoSnapshotRpcRequest(rpcRequest.getTakeVideoSnapshotRPCRequest());
                        item = takeVideoSnapshotRpcRequest;
                        break;
                    case CHANGE_CAMERA_RPC_REQUEST:
                        RpcRequests.ChangeCameraRpcRequest changeCameraRpcRequest = new RpcRequests.ChangeCameraRpcRequest(rpcRequest.getChangeCameraRpcRequest());
                        item = changeCameraRpcRequest;
                        break;
                    case START_LISTENING_RPC_REQUEST:
                        RpcRequests.StartListeningRpcRequest startListeningRpcRequest = new RpcRequests.StartListeningRpcRequest(rpcRequest.getStartListeningRPCRequest());
                        item = startListeningRpcRequest;
                        break;
                    case STOP_LISTENING_RPC_REQUEST:
                        RpcRequests.StopListeningRpcRequest stopListeningRpcRequest = new RpcRequests.StopListeningRpcRequest(rpcRequest.getStopListeningRPCRequest());
                        item = stopListeningRpcRequest;
                        break;
                    case PINGREQUEST:
                        RpcRequests.PingRpcRequest pingRpcRequest = new RpcRequests.PingRpcRequest(rpcRequest.getPingRequest());
                        item = pingRpcRequest;
                        break;
                    case NUMBER_ADDER_RPCREQUEST:
                        RpcRequests.NumberAdderRpcRequest numberAdderRpcRequest = new RpcRequests.NumberAdderRpcRequest(rpcRequest.getNumberAdderRPCRequest());
                        item = numberAdderRpcRequest;
                        break;
                    case DELETE_ACTIVITY_LOG_EVENT_RPCREQUEST:
                        RpcRequests.DeleteActivityLogEventRpcRequest deleteActivityLogEventRpcRequest = new RpcRequests.DeleteActivityLogEventRpcRequest(rpcRequest.getDeleteActivityLogEventRPCRequest());
                        item = deleteActivityLogEventRpcRequest;
                        break;
                    case GETSIGNEDURLRPCREQUEST:
                        RpcRequests.GetSignedUrlRpcRequest signedUrlRpcRequest = new RpcRequests.GetSignedUrlRpcRequest(rpcRequest.getGetSignedUrlRpcRequest());
                        item = signedUrlRpcRequest;
                        break;
                    case STARTACTIVITYLOGRPCREQUEST:
                        RpcRequests.StartActivityLogRpcRequest startActivityLogRpcRequest = new RpcRequests.StartActivityLogRpcRequest(rpcRequest.getStartActivityLogRpcRequest());
                        item = startActivityLogRpcRequest;
                        break;
                    case STOPACTIVITYLOGRPCREQUEST:
                        RpcRequests.StopActivityLogRpcRequest stopActivityLogRpcRequest = new RpcRequests.StopActivityLogRpcRequest(rpcRequest.getStopActivityLogRpcRequest());
                        item = stopActivityLogRpcRequest;
                        break;
                    case REFRESHACTIVITYLOGRPCREQUEST:
                        RpcRequests.RefreshActivityLogRpcRequest refreshActivityLogRpcRequest = new RpcRequests.RefreshActivityLogRpcRequest(rpcRequest.getRefreshActivityLogRpcRequest());
                        item = refreshActivityLogRpcRequest;
                        break;
                    case PLAYCOMMANDRPCREQUEST:
                        RpcRequests.PlayCommandRpcRequest playCommandRpcRequest = new RpcRequests.PlayCommandRpcRequest(rpcRequest.getPlayCommandRpcRequest());
                        item = playCommandRpcRequest;
                        break;
                    case PLAYLULLABYRPCREQUEST:
                        RpcRequests.PlayLullabyRpcRequest playLullabyRpcRequest = new RpcRequests.PlayLullabyRpcRequest(rpcRequest.getPlayLullabyRpcRequest());
                        item = playLullabyRpcRequest;
                        break;
                    case STOPLULLABYRPCREQUEST:
                        RpcRequests.StopLullabyRpcRequest stopLullabyRpcRequest = new RpcRequests.StopLullabyRpcRequest(rpcRequest.getStopLullabyRpcRequest());
                        item = stopLullabyRpcRequest;
                        break;
                    case STOPLULLABYAFTERMONITORINGRPCREQUEST:
                        RpcRequests.StopLullabyAfterMonitoringRpcRequest stopLullabyAfterMonitoringRpcRequest = new RpcRequests.StopLullabyAfterMonitoringRpcRequest(rpcRequest.getStopLullabyAfterMonitoringRpcRequest());
                        item = stopLullabyAfterMonitoringRpcRequest;
                        break;
                    case SETLULLABYPLAYERTIMERRPCREQUEST:
                        RpcRequests.SetLullabyPlayerTimerRpcRequest setLullabyPlayerTimerRpcRequest = new RpcRequests.SetLullabyPlayerTimerRpcRequest(rpcRequest.getSetLullabyPlayerTimerRpcRequest());
                        item = setLullabyPlayerTimerRpcRequest;
                        break;
                    case SETLULLABYVOLUMERPCREQUEST:
                        RpcRequests.SetLullabyVolumeRpcRequest setLullabyVolumeRpcRequest = new RpcRequests.SetLullabyVolumeRpcRequest(rpcRequest.getSetLullabyVolumeRpcRequest());
                        item = setLullabyVolumeRpcRequest;
                        break;
                    case CHANGEMONITORINGMODERPCREQUEST:
                        RpcRequests.ChangeMonitoringModeRpcRequest changeMonitoringModeRpcRequest = new RpcRequests.ChangeMonitoringModeRpcRequest(rpcRequest.getChangeMonitoringModeRPCRequest());
                        item = changeMonitoringModeRpcRequest;
                        break;
                    case SYNCFROMPSRPCREQUEST:
                        RpcRequests.SyncFromPSRpcRequest syncFromPSRpcRequest = new RpcRequests.SyncFromPSRpcRequest(rpcRequest.getSyncFromPSRPCRequest());
                        item = syncFromPSRpcRequest;
                        break;
                }
                // The request uuid is copied from the protobuf wrapper onto the item, so the
                // request keeps the identifier it arrived with.
                if (item != null) {
                    item.setFrom(from);
                    item.setTransportMethod(method);
                    ((AbstractRpcRequest) item).setUuid(rpcRequest.getUuid());
                }
                s = "rpcRequest: " + envelope.getRpcRequest().getRpcRequestCase();
                break;
            case RPCRESPONSE:
                PbComm.RPCResponse rpcResponse = envelope.getRpcResponse();
                // Every case here must build a subclass of AbstractRpcResponse, because the cast
                // below relies on it.
                switch (rpcResponse.getRpcResponseCase()) {
                    case START_MONITORING_RPC_RESPONSE:
                        RpcResponses.StartMonitoringRpcResponse startMonitoringRpcResponse = new RpcResponses.StartMonitoringRpcResponse(rpcResponse.getStartMonitoringRPCResponse());
                        item = startMonitoringRpcResponse;
                        break;
                    case STOP_MONITORING_RPC_RESPONSE:
                        RpcResponses.StopMonitoringRpcResponse stopMonitoringRpcResponse = new RpcResponses.StopMonitoringRpcResponse(rpcResponse.getStopMonitoringRPCResponse());
                        item = stopMonitoringRpcResponse;
                        break;
                    case START_VIDEO_BROADCASTING_RPC_RESPONSE:
                        RpcResponses.StartVideoBroadcastingRpcResponse startVideoBroadcastingRpcResponse = new RpcResponses.StartVideoBroadcastingRpcResponse(rpcResponse.getStartVideoBroadcastingResponse());
                        item = startVideoBroadcastingRpcResponse;
                        break;
                    case START_VIDEO_RECEIVING_RPC_RESPONSE:
                        RpcResponses.StartVideoReceivingRpcResponse startVideoReceivingRpcResponse = new RpcResponses.StartVideoReceivingRpcResponse(rpcResponse.getStartVideoReceivingResponse());
                        item = startVideoReceivingRpcResponse;
                        break;
                    case START_VIDEO_RECORDING_RPC_RESPONSE:
                        RpcResponses.StartVideoRecordingRpcResponse startVideoRecordingRpcResponse = new RpcResponses.StartVideoRecordingRpcResponse(rpcResponse.getStartVideoRecordingRPCResponse());
                        item = startVideoRecordingRpcResponse;
                        break;
                    case STOP_VIDEO_RECORDING_RPC_RESPONSE:
                        RpcResponses.StopVideoRecordingRpcResponse stopVideoRecordingRpcResponse = new RpcResponses.StopVideoRecordingRpcResponse(rpcResponse.getStopVideoRecordingRPCResponse());
                        item = stopVideoRecordingRpcResponse;
                        break;
                    case TAKE_VIDEO_SNAPSHOT_RPC_RESPONSE:
                        RpcResponses.TakeVideoSnapshotRpcResponse takeVideoSnapshotRpcResponse = new RpcResponses.TakeVideoSnapshotRpcResponse(rpcResponse.getTakeVideoSnapshotRPCResponse());
                        item = takeVideoSnapshotRpcResponse;
                        break;
                    case CHANGE_CAMERA_RPC_RESPONSE:
                        RpcResponses.ChangeCameraRpcResponse changeCameraRpcResponse = new RpcResponses.ChangeCameraRpcResponse(rpcResponse.getChangeCameraRpcResponse());
                        item = changeCameraRpcResponse;
                        break;
                    case EMPTYRPCRESPONSESTRUCT:
                        RpcResponses.EmptyRpcResponse emptyRpcResponse = new RpcResponses.EmptyRpcResponse(rpcResponse.getEmptyRpcResponse());
                        item = emptyRpcResponse;
                        break;
                    case PINGRESPONSE:
                        RpcResponses.PingRpcResponse pingRpcResponse = new RpcResponses.PingRpcResponse(rpcResponse.getPingResponse());
                        item = pingRpcResponse;
                        break;
                    case NUMBERADDERRPCRESPONSE:
                        RpcResponses.NumberAdderRpcResponse numberAdderRpcResponse = new RpcResponses.NumberAdderRpcResponse(rpcResponse.getNumberAdderRPCResponse());
                        item = numberAdderRpcResponse;
                        break;
                    case DELETE_ACTIVITY_LOG_EVENT_RPCRSPONSE:
                        RpcResponses.DeleteActivityLogEventRpcResponse deleteActivityLogEventRpcResponse = new RpcResponses.DeleteActivityLogEventRpcResponse(rpcResponse.getDeleteActivityLogEventRPCResponse());
                        item = deleteActivityLogEventRpcResponse;
                        break;
                    case GETSIGNEDURLRPCRESPONSE:
                        RpcResponses.GetSignedUrlRpcResponse getSignedUrlRpcResponse = new RpcResponses.GetSignedUrlRpcResponse(rpcResponse.getGetSignedUrlRpcResponse());
                        item = getSignedUrlRpcResponse;
                        break;
                    case ACTIVITYLOGRPCRESPONSE:
                        RpcResponses.ActivitityLogRpcResponse activitityLogRpcResponse = new RpcResponses.ActivitityLogRpcResponse(rpcResponse.getActivityLogRpcResponse());
                        item = activitityLogRpcResponse;
                        break;
                    case PLAYCOMMANDRPCRESPONSE:
                        RpcResponses.PlayCommandRpcResponse playCommandRpcResponse = new RpcResponses.PlayCommandRpcResponse(rpcResponse.getPlayCommandRpcResponse());
                        item = playCommandRpcResponse;
                        break;
                    case PLAYLULLABYRPCRESPONSE:
                        RpcResponses.PlayLullabyRpcResponse playLullabyRpcResponse = new RpcResponses.PlayLullabyRpcResponse(rpcResponse.getPlayLullabyRpcResponse());
                        item = playLullabyRpcResponse;
                        break;
                    case SYNCFROMBSRPCRESPONSE:
                        RpcResponses.SyncFromBSRpcResponse syncFromBSRpcResponse = new RpcResponses.SyncFromBSRpcResponse(rpcResponse.getSyncFromBSRpcResponse());
                        item = syncFromBSRpcResponse;
                        break;
                }
                // The response uuid is copied onto the item the same way as for requests, so the
                // response keeps the identifier it arrived with.
                if (item != null) {
                    item.setFrom(from);
                    item.setTransportMethod(method);
                    ((AbstractRpcResponse) item).setUuid(rpcResponse.getUuid());
                }
                s = "rpcResponse: " + envelope.getRpcResponse().getRpcResponseCase();
                break;
            default:
                // An unsupported envelope type leaves item null. The same envelope is therefore
                // reported a second time, as an unknown message, just below.
                CrashlyticsLogger.logWithParams(new CrashlyticsException("Unsupported category", "receivingManager", null));
        }

        if (item == null) {
            // The whole envelope goes into the report, so the unrecognized content can be
            // inspected later.
            CrashlyticsLogger.logWithParams(new CrashlyticsException("Unknown message", "receivingManager", ImmutableMap.of("message", envelope)));
            logger.warning("Ignoring unknown message - " + envelope);
            return;
        }

        // Check if item can be processed and is allowed for sender's Jid
        boolean isChecked = true;
        // Only items that refuse unpaired senders need a roster lookup. A sender with no device in
        // the roster fails the check.
        if (!item.allowedForUnpaired()) {
            if (roster.findDevice(from) == null) {
                isChecked = false;
            }
        }

        // The checks run in order: WebRTC transport, XMPP transport, then pairing. Only the first
        // rule that fails is logged. In every failing case the item is dropped without any reply.
        if (!item.allowedOnWebRTC() && method == TransportMethod.WEBRTC) {
            logger.warning(String.format("Message not allowed on WebRTC channel! (%s)", item));
        } else if (!item.allowedOnXmpp() && method == TransportMethod.XMPP) {
            logger.warning(String.format("Message not allowed on XMPP channel! (%s)", item));
        } else if (!isChecked) {
            logger.warning(String.format("Message from invalid user %s (%s)", from, item));
        } else {
            // The custom key records only the latest item that passed every check, not rejected or
            // unknown ones.
            CrashlyticsLogger.inbound.setCustomKey("latestMessageReceived", s);
            // Hand the item over for processing on the shared executor
            ((MySingleThreadExecutor) DefinedThreads.singleThreadExecutor).submit(new ItemSubmitTask(this, item));
        }
    }
}
