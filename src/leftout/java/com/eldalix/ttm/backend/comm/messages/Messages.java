/*
 * Wraps each peer-to-peer message type as a nested subclass of AbstractMessage, typed by its
 * PbComm protobuf payload. Every subclass keeps the payload in the inherited pb field. The payload
 * is either wrapped as given or assembled by a convenience constructor from plain values.
 * buildMessage then places pb into the matching field of the inherited pbMessageBuilder, so each
 * subclass controls only which field of the envelope is filled. Getters read back from pb, and
 * some of them turn protobuf defaults (an empty string or a default instance) into null. Overrides
 * such as forceToSend and allowedForUnpaired give fixed per-type answers in place of the inherited
 * ones.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.app.dao.ActivityLogEventDao;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.ActivityLogEventModelFactory;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcIceCandidate;
import com.eldalix.ttm.backend.core.system.DefinedThreads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Holder for the message subclasses only; it has no state or behaviour of its own, and every
 * nested class is static, so none of them needs a Messages instance.
 */
public class Messages {
    /**
     * Thin wrapper: it adds no getters and keeps the inherited flags, so the baby-station state
     * travels exactly as the caller built it.
     */
    public static class BabyStationStateUpdateMessage extends AbstractMessage<PbComm.BabyStationState> {

        public BabyStationStateUpdateMessage(PbComm.BabyStationState pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            // The envelope field used here is what distinguishes this message from the
            // parent-station state, which carries a different payload type.
            pbMessageBuilder.setBabyStationState(this.pb);
        }
    }

    public static class ParentStationStateUpdateMessage extends AbstractMessage<PbComm.ParentStationState> {

        public ParentStationStateUpdateMessage(PbComm.ParentStationState pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setParentStationState(this.pb);
        }
    }

    /**
     * Carries at most one event to create, one to update and one to delete, plus an update number.
     * Events that were never set are reported as null by the getters below.
     */
    public static class ActivityLogUpdateMessage extends AbstractMessage<PbComm.ActivityLogUpdateMessage> {

        private static final ActivityLogEventDao dao = new ActivityLogEventDao();

        public ActivityLogUpdateMessage(PbComm.ActivityLogUpdateMessage pb) {
            super(pb);
        }

        /**
         * Any of the three events may be null; a null event is simply left unset rather than
         * stored. For example, passing only eventToCreate yields a message whose getEventToUpdate
         * and getEventToDelete both return null.
         */
        public ActivityLogUpdateMessage(int updateNumber, PbComm.ActivityLogEvent eventToCreate, PbComm.ActivityLogEvent eventToUpdate, PbComm.ActivityLogEvent eventToDelete) {
            PbComm.ActivityLogUpdateMessage.Builder builder = PbComm.ActivityLogUpdateMessage.newBuilder();
            if (eventToCreate != null) {
                builder.setEventToCreate(eventToCreate);
            }
            if (eventToUpdate != null) {
                builder.setEventToUpdate(eventToUpdate);
            }
            if (eventToDelete != null) {
                builder.setEventToDelete(eventToDelete);
            }

            // The int update number is stored in a field whose getter is read back as a long by
            // getUpdateNumber, so values round-trip unchanged.
            builder.setUpdateNumber(updateNumber);
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setActivityLogUpdateMessage(this.pb);
        }

        @Nullable
        public PbComm.ActivityLogEvent getEventToUpdate() {
            // Protobuf returns the default instance rather than null for an unset sub-message, so
            // presence is judged by comparing against it.
            PbComm.ActivityLogEvent pb = this.pb.getEventToUpdate();
            // An event that was set but has every field at its default also compares equal to the
            // default instance, and is therefore reported as null, just like an absent one.
            return !pb.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? pb : null;
        }

        @Nullable
        public PbComm.ActivityLogEvent getEventToCreate() {
            PbComm.ActivityLogEvent pb = this.pb.getEventToCreate();
            return !pb.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? pb : null;
        }

        @Nullable
        public PbComm.ActivityLogEvent getEventToDelete() {
            PbComm.ActivityLogEvent pb = this.pb.getEventToDelete();
            return !pb.equals(PbComm.ActivityLogEvent.getDefaultInstance()) ? pb : null;
        }

        public long getUpdateNumber() {
            return pb.getUpdateNumber();
        }

        /**
         * True only for a message that both creates and updates an event, where both events map to
         * models whose type is awake or sleeping; a delete-only or create-only message returns
         * false.
         */
        public boolean isAwakeSleepingUpdate() {
            final PbComm.ActivityLogEvent eventToCreate = this.getEventToCreate();
            final PbComm.ActivityLogEvent eventToUpdate = this.getEventToUpdate();

            // Checked first so the factory is never handed a missing event.
            if (eventToCreate == null || eventToUpdate == null) return false;

            final GeneralActivityLogEventModel eventToCreateModel = ActivityLogEventModelFactory.create(eventToCreate);
            final GeneralActivityLogEventModel eventToUpdateModel = ActivityLogEventModelFactory.create(eventToUpdate);

            // The factory may yield null for an event it cannot model; such an event makes the
            // whole check false rather than throwing.
            return eventToCreateModel != null && eventToUpdateModel != null && eventToCreateModel.type.isAwakeOrSleeping() && eventToUpdateModel.type.isAwakeOrSleeping();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class BabyStationAudioStateMessage extends AbstractMessage<PbComm.BabyStationAudioStateMessage> {

        public BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage pb) {
            super(pb);
        }

        /**
         * Convenience form that wraps a bare state value in a fresh payload with only the state
         * field set.
         */
        public BabyStationAudioStateMessage(PbComm.BabyStationAudioStateMessage.BabyStationAudioState state) {
            super(PbComm.BabyStationAudioStateMessage.newBuilder()
                    .setState(state)
                    .build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBabyStationAudioStateMessage(this.pb);
        }

        public PbComm.BabyStationAudioStateMessage.BabyStationAudioState getState() {
            return pb.getState();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class VideoRecordingDidFinishMessage extends AbstractMessage<PbComm.VideoRecordingDidFinishMessage> {

        public VideoRecordingDidFinishMessage(PbComm.VideoRecordingDidFinishMessage pb) {
            super(pb);
        }

        /**
         * The three factories differ only in the result value they set. Only success attaches a
         * video preview, so a failure or interruption message carries the payload's default
         * preview.
         */
        public static VideoRecordingDidFinishMessage failure() {
            PbComm.VideoRecordingDidFinishMessage pb = PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.FAILURE)
                    .build();
            return new VideoRecordingDidFinishMessage(pb);
        }

        public static VideoRecordingDidFinishMessage interruption() {
            PbComm.VideoRecordingDidFinishMessage pb = PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.INTERRUPTION)
                    .build();
            return new VideoRecordingDidFinishMessage(pb);
        }

        /**
         * videoPreview must be non-null, because protobuf builder setters reject null with a
         * NullPointerException.
         */
        public static VideoRecordingDidFinishMessage success(PbComm.ActivityLogVideoPreview videoPreview) {
            PbComm.VideoRecordingDidFinishMessage pb = PbComm.VideoRecordingDidFinishMessage.newBuilder()
                    .setResult(PbComm.VideoRecordingDidFinishMessage.Result.SUCCESS)
                    .setVideoPreview(videoPreview)
                    .build();
            return new VideoRecordingDidFinishMessage(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setVideoRecordingDidFinish(this.pb);
        }
    }

    public static class AppStateMessage extends AbstractMessage<PbComm.AppStateMessage> {

        public AppStateMessage(PbComm.AppStateMessage pb) {
            super(pb);
        }

        /**
         * Relies on the base class's no-argument constructor and then assigns pb directly; this
         * constructor and the one above therefore reach the same end state by different routes.
         */
        public AppStateMessage(PbComm.AppStateMessage.AppState state) {
            PbComm.AppStateMessage.Builder builder = PbComm.AppStateMessage.newBuilder();

            builder.setState(state);
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAppStateMessage(this.pb);
        }

        public PbComm.AppStateMessage.AppState getState() {
            return pb.getState();
        }

    }

    public static class SetVideoFlashlightMessage extends AbstractMessage<PbComm.SetVideoFlashlightMessage> {

        /**
         * Both values are always written, so a receiver cannot tell an explicit false or 0 apart
         * from an unset field.
         */
        public SetVideoFlashlightMessage(boolean enabled, float intensity) {
            final PbComm.SetVideoFlashlightMessage.Builder builder = PbComm.SetVideoFlashlightMessage.newBuilder();
            builder.setEnabled(enabled);
            builder.setIntensity(intensity);
            this.pb = builder.build();
        }

        public SetVideoFlashlightMessage(PbComm.SetVideoFlashlightMessage pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setSetVideoFlashlightMessage(pb);
        }

        public boolean getEnabled() {
            return pb.getEnabled();
        }

        public float getIntensity() {
            return pb.getIntensity();
        }

        /**
         * Compares the intensity with exactly -1f, so any other value, including other negatives,
         * yields false. Float equality is exact here; the value must have been set to -1f itself.
         */
        public boolean shouldSendResponse() {
            return getIntensity() == -1f;
        }
    }

    /**
     * Read-only view of a received camera and flashlight payload; there is no value-based
     * constructor, so callers must supply a fully built PbComm payload.
     */
    public static class CameraAndFlashlightState extends AbstractMessage<PbComm.CameraAndFlashlightState> {
        public CameraAndFlashlightState(PbComm.CameraAndFlashlightState pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCameraAndFlashlightState(pb);
        }

        public String getCameraId() {
            // Protobuf string getters never return null, so an unset camera id comes back as an
            // empty string rather than null.
            return pb.getCameraId();
        }

        public boolean isFlashlightAvailable() {
            return pb.getFlashlightAvailable();
        }

        public boolean isFlashlightAdjustable() {
            return pb.getFlashlightAdjustable();
        }

        public boolean isFlashlightEnabled() {
            return pb.getFlashlightEnabled();
        }

        public float getFlashlightIntensity() {
            return pb.getFlashlightIntensity();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class CommandPlayerState extends AbstractMessage<PbComm.CommandPlayerState> {

        public CommandPlayerState(PbComm.CommandPlayerState state) {
            super(state);
        }

        /**
         * A null commandId leaves the field unset, and getCommandId maps the resulting empty
         * string back to null.
         */
        public CommandPlayerState(boolean isPlaying, long currentTime, @Nullable String commandId) {
            final PbComm.CommandPlayerState.Builder builder = PbComm.CommandPlayerState.newBuilder();
            builder.setPlaying(isPlaying);
            builder.setCurrentTime(currentTime);
            if (commandId != null) {
                builder.setCommandId(commandId);
            }
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCommandPlayerState(this.pb);
        }

        public boolean isPlaying() {
            return pb.getPlaying();
        }

        public long getCurrentTime() {
            return pb.getCurrentTime();
        }

        @Nullable
        public String getCommandId() {
            final String strOrEmpty = pb.getCommandId();
            // An explicitly empty id is indistinguishable from an absent one and is also reported
            // as null.
            return strOrEmpty.isEmpty() ? null : strOrEmpty;
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class AudioPacket extends AbstractMessage<PbComm.AudioPacket> {

        /**
         * Only this constructor, which wraps an existing payload, sets runOnMainThread to false
         * and points threadExecutor at the audio executor. The byte-array constructors leave both
         * inherited fields at their base values.
         */
        public AudioPacket(PbComm.AudioPacket pb) {
            super(pb);

            this.runOnMainThread = false;
            this.threadExecutor = DefinedThreads.audioExecutor;
        }

        /**
         * Delegates with listening set to false.
         */
        public AudioPacket(byte[] data, boolean flush) {
            this(data, flush, false);
        }

        public AudioPacket(byte[] data, boolean flush, boolean listening) {
            // The codec is always tagged OPUS whatever the bytes contain. copyFrom copies the
            // array, so later writes to data do not alter the message, and a null data array
            // throws before any payload is built.
            super(PbComm.AudioPacket.newBuilder()
                    .setCodecType(PbComm.AudioPacket.CodecType.OPUS)
                    .setData(ByteString.copyFrom(data, 0, data.length))
                    .setFlush(flush)
                    .setListening(listening)
                    .build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAudioPacket(this.pb);
        }

        @Override
        public ChannelName getWebRTCChannel() {
            return ChannelName.AUDIO;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        /**
         * Builds a new array on each call, so callers may modify the result freely, but repeated
         * calls cost one copy each.
         */
        public byte[] getData() {
            return pb.getData().toByteArray();
        }

        public boolean getFlush() {
            return pb.getFlush();
        }

        public boolean isListening() {
            return pb.getListening();
        }
    }

    /**
     * The offer and answer messages below share the same shape: one SDP string, with
     * allowedOnWebRTC overridden to true.
     */
    public static class WebRTCCreateOfferMessage extends AbstractMessage<PbComm.WebRTCCreateOfferMessage> {

        public WebRTCCreateOfferMessage(PbComm.WebRTCCreateOfferMessage pb) {
            super(pb);
        }

        /**
         * sdp must be non-null because protobuf setters reject null; an empty string is accepted
         * and stored as if unset.
         */
        public WebRTCCreateOfferMessage(String sdp) {
            final PbComm.WebRTCCreateOfferMessage.Builder builder = PbComm.WebRTCCreateOfferMessage.newBuilder();
            builder.setSdp(sdp);
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateOfferMessage(pb);
        }

        public String getSdp() {
            return pb.getSdp();
        }

        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }
    }

    public static class WebRTCCreateAnswerMessage extends AbstractMessage<PbComm.WebRTCCreateAnswerMessage> {

        public WebRTCCreateAnswerMessage(PbComm.WebRTCCreateAnswerMessage pb) {
            super(pb);
        }

        public WebRTCCreateAnswerMessage(String sdp) {
            final PbComm.WebRTCCreateAnswerMessage.Builder builder = PbComm.WebRTCCreateAnswerMessage.newBuilder();
            builder.setSdp(sdp);
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateAnswerMessage(pb);
        }

        public String getSdp() {
            return pb.getSdp();
        }

        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }
    }

    /**
     * Carries a batch of ICE candidates. Unlike the offer and answer messages, it overrides
     * allowedOnWebRTC to false.
     */
    public static class WebRTCCandidateMessage extends AbstractMessage<PbComm.WebRTCCandidateMessage> {

        public WebRTCCandidateMessage(PbComm.WebRTCCandidateMessage pb) {
            super(pb);
        }

        /**
         * Copies the index, mid and sdp of each candidate into a protobuf entry, preserving list
         * order. An empty list yields a message with no candidates, and a null sdpMid or sdp would
         * make the protobuf setter throw.
         */
        public WebRTCCandidateMessage(List<WebRtcIceCandidate> candidates) {
            final PbComm.WebRTCCandidateMessage.Builder builder = PbComm.WebRTCCandidateMessage.newBuilder();
            for (WebRtcIceCandidate candidate : candidates) {
                final PbComm.WebRTCCandidateData.Builder candidateBuilder = PbComm.WebRTCCandidateData.newBuilder();
                candidateBuilder.setSdpMLineIndex(candidate.sdpMLineIndex);
                candidateBuilder.setSdpMid(candidate.sdpMid);
                candidateBuilder.setSdp(candidate.sdp);
                builder.addCandidates(candidateBuilder.build());
            }
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCandidateMessage(pb);
        }

        /**
         * Rebuilds fresh WebRtcIceCandidate objects on every call, in stored order, and returns
         * them read-only. Adding to the result throws UnsupportedOperationException, and the
         * objects are not shared with earlier calls.
         */
        public List<WebRtcIceCandidate> getCandidates() {
            List<WebRtcIceCandidate> result = new ArrayList<>();
            for (PbComm.WebRTCCandidateData candidate : pb.getCandidatesList()) {
                // The constructor takes sdp first, then the line index, then the mid, which
                // differs from the order the builder above sets them.
                result.add(new WebRtcIceCandidate(candidate.getSdp(), candidate.getSdpMLineIndex(), candidate.getSdpMid()));
            }
            return Collections.unmodifiableList(result);
        }

        @Override
        public boolean allowedOnWebRTC() {
            return false;
        }
    }

    public static class DeviceUnpairedMessage extends AbstractMessage<PbComm.DeviceUnpairedMessage> {

        public DeviceUnpairedMessage(PbComm.DeviceUnpairedMessage pb) {
            super(pb);
        }

        /**
         * Carries no data; the payload is an empty message, so only the envelope field chosen in
         * buildMessage tells the receiver what happened.
         */
        public DeviceUnpairedMessage() {
            this.pb = PbComm.DeviceUnpairedMessage.newBuilder().build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setDeviceUnpairedMessage(pb);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }
    }

    public static class RequestPairingMessage extends AbstractMessage<PbComm.RequestPairingMessage> {

        public RequestPairingMessage(PbComm.RequestPairingMessage pb) {
            super(pb);
        }

        /**
         * pairingType, pairingSource, requestId and deviceName are set unconditionally and so must
         * be non-null. authId, otp, password and familyName may be null, and a null one is left
         * unset.
         */
        public RequestPairingMessage(
                PbComm.PairingType pairingType,
                PbComm.PairingSource pairingSource,
                String requestId,
                String deviceName,
                String familyName,
                String authId,
                String otp,
                String password
        ) {
            PbComm.RequestPairingMessage.Builder builder = PbComm.RequestPairingMessage.newBuilder();
            builder.setPairingType(pairingType);
            builder.setPairingSource(pairingSource);
            builder.setRequestId(requestId);
            builder.setDeviceName(deviceName);

            if (authId != null) {
                builder.setAuthId(authId);
            }

            if (otp != null) {
                builder.setOtp(otp);
            }

            // The password argument is stored in the securityCode field and read back through
            // getSecurityCode, not under its own name.
            if (password != null) {
                builder.setSecurityCode(password);
            }

            if (familyName != null) {
                builder.setFamilyName(familyName);
            }

            pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setRequestPairingMessage(this.pb);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }

        public String getRequestId() {
            return pb.getRequestId();
        }

        public String getAuthId() {
            return pb.getAuthId();
        }

        public String getDeviceName() {
            return pb.getDeviceName();
        }

        /**
         * Maps an unset or empty family name to null. The response message's getFamilyName returns
         * the empty string instead, so callers of the two must handle absence differently.
         */
        public String getFamilyName() {
            if (pb.getFamilyName().isEmpty()) {
                return null;
            } else {
                return pb.getFamilyName();
            }
        }

        /**
         * Unlike getFamilyName, this and the other string getters return an empty string when the
         * field was never set.
         */
        public String getOtp() {
            return pb.getOtp();
        }

        public PbComm.PairingType getPairingType() {
            return pb.getPairingType();
        }

        public PbComm.PairingSource getPairingSource() {
            return pb.getPairingSource();
        }

        public String getSecurityCode() {
            return pb.getSecurityCode();
        }
    }

    public static class StopCommandMessage extends AbstractMessage<PbComm.StopCommandMessage> {

        /**
         * The payload is empty; the envelope field alone conveys the stop request.
         */
        public StopCommandMessage() {
            super(PbComm.StopCommandMessage.newBuilder().build());
        }

        public StopCommandMessage(PbComm.StopCommandMessage pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopCommandMessage(pb);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class TestMessage extends AbstractMessage<PbComm.TestMessage> {

        public TestMessage(PbComm.TestMessage pb) {
            super(pb);
        }

        /**
         * Gives the constructor an explicit Objective-C selector when the class is translated by
         * j2objc.
         */
        @ObjectiveCName("init:num:")
        public TestMessage(String text, int number) {
            // text must be non-null because protobuf setters reject null.
            super(PbComm.TestMessage.newBuilder()
                    .setNumber(number)
                    .setText(text)
                    .build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setTestMessage(this.pb);
        }

        public String getText() {
            return pb.getText();
        }

        public int getNumber() {
            return pb.getNumber();
        }
    }

    public static class RequestPairingResponseMessage extends AbstractMessage<PbComm.RequestPairingResponseMessage> {

        public RequestPairingResponseMessage(PbComm.RequestPairingResponseMessage pb) {
            super(pb);
        }

        /**
         * The argument order differs from RequestPairingMessage: the result comes third and
         * deviceName sixth. pairingType, requestId, requestResult and deviceName must be non-null,
         * while authId, otp and familyName may be null and are then left unset.
         */
        public RequestPairingResponseMessage(
                PbComm.PairingType pairingType,
                String requestId,
                PbComm.RequestPairingResult requestResult,
                String authId,
                String otp,
                String deviceName,
                String familyName
        ) {
            PbComm.RequestPairingResponseMessage.Builder builder = PbComm.RequestPairingResponseMessage.newBuilder();
            builder.setPairingType(pairingType);
            builder.setRequestId(requestId);
            builder.setResult(requestResult);
            builder.setDeviceName(deviceName);

            if (authId != null) {
                builder.setAuthId(authId);
            }

            if (otp != null) {
                builder.setOtp(otp);
            }

            if (familyName != null) {
                builder.setFamilyName(familyName);
            }

            pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setRequestPairingResponseMessage(this.pb);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }

        public String getRequestId() {
            return pb.getRequestId();
        }

        public PbComm.RequestPairingResult getResult() {
            return pb.getResult();
        }

        public String getAuthId() {
            return pb.getAuthId();
        }

        public String getOtp() {
            return pb.getOtp();
        }

        public PbComm.PairingType getPairingType() {
            return pb.getPairingType();
        }

        public String getDeviceName() {
            return pb.getDeviceName();
        }

        /**
         * Returns an empty string, not null, when no family name was sent.
         */
        public String getFamilyName() {
            return pb.getFamilyName();
        }
    }

    public static class CloudAccountSyncMessage extends AbstractMessage<PbComm.CloudAccountSyncMessage> {

        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage pb) {
            super(pb);
        }

        /**
         * item must be non-null because protobuf setters reject null; the payload holds nothing
         * but this one item.
         */
        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem item) {
            PbComm.CloudAccountSyncMessage.Builder builder = PbComm.CloudAccountSyncMessage.newBuilder();
            builder.setItem(item);
            this.pb = builder.build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCloudAccountSyncMessage(this.pb);
        }

        public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem getItem() {
            return pb.getItem();
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    /**
     * Wraps a received settings payload unchanged; there is no value-based constructor or getter,
     * so readers must go through the inherited payload.
     */
    public static class DataRemoteSettingsMessage extends AbstractMessage<PbComm.DataRemoteSettings> {

        public DataRemoteSettingsMessage(PbComm.DataRemoteSettings pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setDataRemoteSettings(this.pb);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    public static class StopVideoBroadcastingMessage extends AbstractMessage<PbComm.StopVideoBroadcastingMessage> {

        public StopVideoBroadcastingMessage(PbComm.StopVideoBroadcastingMessage pb) {
            super(pb);
        }

        /**
         * The payload is empty; the envelope field alone conveys the request to stop broadcasting.
         */
        public StopVideoBroadcastingMessage() {
            super(PbComm.StopVideoBroadcastingMessage.newBuilder().build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopVideoBroadcastingMessage(pb);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    /**
     * The battery status payload is placed in the envelope field whose setter is setBatteryTemp;
     * that field name and the payload type must stay paired when either changes.
     */
    public static class BatteryStatusMessage extends AbstractMessage<PbComm.BatteryStatus> {

        public BatteryStatusMessage(PbComm.BatteryStatus pb) {
            super(pb);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBatteryTemp(pb);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }
    }

    /**
     * Three constructors produce the same payload shape: the envelope holds a player state, which
     * holds the active settings.
     */
    public static class LullabyPlayerStateMessage extends AbstractMessage<PbComm.LullabyPlayerStateMessage> {

        public LullabyPlayerStateMessage(PbComm.LullabyPlayerStateMessage pb) {
            super(pb);
        }

        /**
         * Nests the arguments from the inside out: the name and timer settings form the active
         * settings, those plus the playing flag and time form the player state, and that state
         * becomes the sole field of the payload. name and timerSettings must be non-null, since
         * protobuf setters reject null.
         */
        public LullabyPlayerStateMessage(boolean playing, long currentTime, String name, PbComm.LullabyPlayerTimerSettings timerSettings) {
            final PbComm.LullabyPlayerSettings activeLullabySettings = PbComm.LullabyPlayerSettings.newBuilder()
                    .setLullabyName(name)
                    .setTimerSettings(timerSettings)
                    .build();

            final PbComm.LullabyPlayerState lullabyPlayerState = PbComm.LullabyPlayerState.newBuilder()
                    .setPlaying(playing)
                    .setCurrentTime(currentTime)
                    .setActiveSettings(activeLullabySettings)
                    .build();

            this.pb = PbComm.LullabyPlayerStateMessage.newBuilder()
                    .setPlayerState(lullabyPlayerState)
                    .build();
        }

        /**
         * Use this form when a complete player state is already built, for instance one carrying
         * settings the four-value constructor does not set.
         */
        public LullabyPlayerStateMessage(PbComm.LullabyPlayerState lullabyPlayerState) {
            this.pb = PbComm.LullabyPlayerStateMessage.newBuilder()
                    .setPlayerState(lullabyPlayerState)
                    .build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setLullabyPlayerStateMessage(this.pb);
        }
    }
}
