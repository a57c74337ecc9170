/*
 * Converts between the protobuf envelope PbComm.Message and typed message wrappers, in both
 * directions. Incoming envelopes go through fromPbMessage, which reads which oneof payload is set
 * and wraps it in the matching nested subclass. For outgoing messages, a subclass constructor
 * assembles the protobuf payload, and buildMessage then places it into the inherited
 * pbMessageBuilder. Each wrapper keeps its payload in the inherited pbMessage field and exposes it
 * through read-only getters. Subclasses also override AbstractMessage flags such as
 * allowedForUnpaired, allowedOnWebRTC, forceToSend and allowWhenNotConnectedStateWithSecondDevice,
 * each returning a fixed value for its message kind.
 */
package com.eldalix.ttm.backend.common.comm.messages;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.core.system.DefinedThreads;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcIceCandidate;
import com.eldalix.ttm.backend.common.tasks.stations.sender.LowLightMode;
import com.eldalix.ttm.backend.monitors.comm.MonitorsMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

/**
 * Holds no instance state of its own, but fromPbMessage is an instance method, so decoding needs
 * an instance of a concrete subclass.
 */
public abstract class CommonMessages {

    /**
     * Created once when the class is initialised and shared by every caller through this public
     * static field; it is not final, so it can be replaced at run time.
     */
    public static MonitorsMessages monitorsMessages = new MonitorsMessages();

    /**
     * Returns a new wrapper around the payload of whichever oneof case is set; for example, an
     * envelope carrying a battery status yields a BatteryStatusMessage built from
     * getBatteryStatus().
     */
    public AbstractMessage fromPbMessage(PbComm.Message pbMessage) {
        switch (pbMessage.getMessageCase()) {
            case TEST_MESSAGE:
                return new TestMessage(pbMessage.getTestMessage());

            case REQUEST_PAIRING_MESSAGE:
                return new RequestPairingMessage(pbMessage.getRequestPairingMessage());

            case REQUEST_PAIRING_RESPONSE_MESSAGE:
                return new RequestPairingResponseMessage(pbMessage.getRequestPairingResponseMessage());

            case BATTERY_STATUS:
                return new BatteryStatusMessage(pbMessage.getBatteryStatus());

            case STOP_VIDEO_BROADCASTING_MESSAGE: // stopping video broadcasting
                return new StopVideoBroadcastingMessage(pbMessage.getStopVideoBroadcastingMessage());

            case CAMERA_AND_FLASHLIGHT_STATE:
                CameraAndFlashlightState stateAndInfo = new CameraAndFlashlightState(pbMessage.getCameraAndFlashlightState());

                return stateAndInfo;

            case MOTION_INFO_PACKET:
                MotionInfoPacket motionInfo = new MotionInfoPacket(pbMessage.getMotionInfoPacket());
                return motionInfo;

            case SENDER_STATION_AUDIO_STATE_MESSAGE:
                return new SenderStationAudioStateMessage(pbMessage.getSenderStationAudioStateMessage());

            case SET_VIDEO_FLASHLIGHT_MESSAGE:
                return new SetVideoFlashlightMessage(pbMessage.getSetVideoFlashlightMessage());

            case WEB_RTC_CREATE_OFFER:
                return new WebRTCCreateOfferMessage(pbMessage.getWebRTCCreateOffer());

            case WEB_RTC_CREATE_ANSWER:
                return new WebRTCCreateAnswerMessage(pbMessage.getWebRTCCreateAnswer());

            case WEB_RTC_CANDIDATE:
                return new WebRTCCandidateMessage(pbMessage.getWebRTCCandidate());

            case AUDIO_PACKET:
                return new AudioPacket(pbMessage.getAudioPacket());

            case CLOUD_ACCOUNT_SYNC_MESSAGE:
                return new CloudAccountSyncMessage(pbMessage.getCloudAccountSyncMessage());

            case DEVICE_UNPAIRED_MESSAGE:
                return new DeviceUnpairedMessage(pbMessage.getDeviceUnpairedMessage());

        }

        // Reached by every case the switch does not list, including protobuf's unset-oneof case,
        // because there is no default branch; callers must check for null.
        return null;
    }

    public static class RequestPairingMessage extends AbstractMessage<PbComm.RequestPairingMessage> {

        /**
         * Pairing type, source, request id and device name are set unconditionally, so null for
         * any of them makes the protobuf setter throw NullPointerException. The four optional
         * strings are set only when non-null for the same reason.
         */
        public RequestPairingMessage(PbComm.PairingType pairingType, PbComm.PairingSource pairingSource, String requestId, String deviceName, String familyName, String authId, String otp, String securityCode) {
            PbComm.RequestPairingMessage.Builder pairingBuilder = PbComm.RequestPairingMessage.newBuilder()
                    .setPairingType(pairingType)
                    .setPairingSource(pairingSource)
                    .setRequestId(requestId)
                    .setDeviceName(deviceName);
            if (authId != null) {
                pairingBuilder.setAuthId(authId);
            }
            if (familyName != null) {
                pairingBuilder.setFamilyName(familyName);
            }
            if (otp != null) {
                pairingBuilder.setOtp(otp);
            }
            if (securityCode != null) {
                pairingBuilder.setSecurityCode(securityCode);
            }
            // Assigned directly because this constructor implicitly calls AbstractMessage's
            // no-argument constructor instead of passing the payload to super.
            pbMessage = pairingBuilder.build();
        }

        public RequestPairingMessage(PbComm.RequestPairingMessage pbMessage) {
            super(pbMessage);
        }

        /**
         * Returns true, as RequestPairingResponseMessage and DeviceUnpairedMessage also do; these
         * are the only three kinds in this class that do.
         */
        @Override
        public boolean allowedForUnpaired() {
            return true;
        }

        @Override
        public void buildMessage() {
            // Puts the payload into the request-pairing slot of the inherited outer builder. Every
            // subclass does the same for its own oneof case, so a second call just sets the same
            // field again.
            pbMessageBuilder.setRequestPairingMessage(pbMessage);
        }

        public PbComm.PairingType getPairingType() {
            return pbMessage.getPairingType();
        }

        public PbComm.PairingSource getPairingSource() {
            return pbMessage.getPairingSource();
        }

        public String getRequestId() {
            return pbMessage.getRequestId();
        }

        public String getDeviceName() {
            return pbMessage.getDeviceName();
        }

        /**
         * Optional fields skipped by the constructor read back as protobuf defaults, not null.
         */
        public String getSecurityCode() {
            return pbMessage.getSecurityCode();
        }

        public String getAuthId() {
            return pbMessage.getAuthId();
        }

        public String getFamilyName() {
            return pbMessage.getFamilyName();
        }

        public String getOtp() {
            return pbMessage.getOtp();
        }


    }

    /**
     * Reply carrying the request id, the pairing result and the responder's details; like the
     * request, it is allowed before pairing.
     */
    public static class RequestPairingResponseMessage extends AbstractMessage<PbComm.RequestPairingResponseMessage> {

        public RequestPairingResponseMessage(@Nonnull PbComm.PairingType pairingType,
                                             @Nonnull String requestId,
                                             @Nonnull PbComm.RequestPairingResult result,
                                             @Nullable String authId,
                                             @Nullable String otp,
                                             @Nonnull String deviceName,
                                             @Nullable String familyName,
                                             @Nullable PbComm.Promotion promotion) {
            PbComm.RequestPairingResponseMessage.Builder responseBuilder = PbComm.RequestPairingResponseMessage.newBuilder()
                    .setPairingType(pairingType)
                    .setRequestId(requestId)
                    .setResult(result)
                    .setDeviceName(deviceName);
            // Nullable arguments are skipped rather than set because protobuf setters reject null;
            // the @Nonnull arguments go straight into setters and would throw if null.
            if (authId != null) {
                responseBuilder.setAuthId(authId);
            }
            if (familyName != null) {
                responseBuilder.setFamilyName(familyName);
            }
            if (otp != null) {
                responseBuilder.setOtp(otp);
            }
            if (promotion != null) {
                responseBuilder.setPromotion(promotion);
            }
            pbMessage = responseBuilder.build();
        }

        public RequestPairingResponseMessage(PbComm.RequestPairingResponseMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setRequestPairingResponseMessage(pbMessage);
        }

        @Nonnull
        public PbComm.PairingType getPairingType() {
            return pbMessage.getPairingType();
        }

        @Nonnull
        public String getRequestId() {
            return pbMessage.getRequestId();
        }

        @Nonnull
        public PbComm.RequestPairingResult getResult() {
            return pbMessage.getResult();
        }

        /**
         * An unset auth id comes back as the protobuf default string rather than null.
         * getFamilyName and getOtp behave the same way, and getPromotion returns the default
         * Promotion instance when none was set.
         */
        @Nullable
        public String getAuthId() {
            return pbMessage.getAuthId();
        }

        @Nullable
        public String getFamilyName() {
            return pbMessage.getFamilyName();
        }

        @Nonnull
        public String getDeviceName() {
            return pbMessage.getDeviceName();
        }

        @Nullable
        public String getOtp() {
            return pbMessage.getOtp();
        }

        @Nullable
        public PbComm.Promotion getPromotion() {
            return pbMessage.getPromotion();
        }

    }

    public static class WebRTCCreateOfferMessage extends AbstractMessage<PbComm.WebRTCCreateOfferMessage> {

        public WebRTCCreateOfferMessage(String SDP) {
            // A null SDP makes setSdp throw NullPointerException.
            pbMessage = PbComm.WebRTCCreateOfferMessage.newBuilder()
                    .setSdp(SDP)
                    .build();
        }

        public WebRTCCreateOfferMessage(PbComm.WebRTCCreateOfferMessage pbInstance) {
            super(pbInstance);
        }

        /**
         * Offer and answer return true here, while WebRTCCandidateMessage returns false, so the
         * three signalling kinds differ in this flag.
         */
        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateOffer(pbMessage);
        }

        public String getSdp() {
            return pbMessage.getSdp();
        }

    }

    /**
     * Mirrors WebRTCCreateOfferMessage but fills the answer payload, so the same SDP string ends
     * up in a different oneof case.
     */
    public static class WebRTCCreateAnswerMessage extends AbstractMessage<PbComm.WebRTCCreateAnswerMessage> {

        public WebRTCCreateAnswerMessage(String SDP) {
            pbMessage = PbComm.WebRTCCreateAnswerMessage.newBuilder()
                    .setSdp(SDP)
                    .build();
        }

        public WebRTCCreateAnswerMessage(PbComm.WebRTCCreateAnswerMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean allowedOnWebRTC() {
            return true;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCreateAnswer(pbMessage);
        }

        public String getSdp() {
            return pbMessage.getSdp();
        }

    }

    public static class WebRTCCandidateMessage extends AbstractMessage<PbComm.WebRTCCandidateMessage> {

        /**
         * Copies each candidate field by field into a WebRTCCandidateData, keeping list order. An
         * empty list gives a message with no candidates, while a null list, or a null sdpMid or
         * sdp, throws NullPointerException.
         */
        public WebRTCCandidateMessage(List<WebRtcIceCandidate> candidates) {
            PbComm.WebRTCCandidateMessage.Builder builder = PbComm.WebRTCCandidateMessage.newBuilder();
            for (WebRtcIceCandidate candidate : candidates) {
                PbComm.WebRTCCandidateData pbCandidate = PbComm.WebRTCCandidateData.newBuilder()
                        .setSdpMLineIndex(candidate.sdpMLineIndex)
                        .setSdpMid(candidate.sdpMid)
                        .setSdp(candidate.sdp)
                        .build();

                builder.addCandidates(pbCandidate);
            }

            pbMessage = builder.build();
        }

        public WebRTCCandidateMessage(PbComm.WebRTCCandidateMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean allowedOnWebRTC() {
            return false;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setWebRTCCandidate(pbMessage);
        }

        /**
         * Builds a fresh list on every call. WebRtcIceCandidate takes sdpMid before sdpMLineIndex,
         * the opposite of the order in which the constructor above sets them on the builder.
         */
        public List<WebRtcIceCandidate> getCandidates() {
            List<WebRtcIceCandidate> candidates = new ArrayList<>();
            for (PbComm.WebRTCCandidateData pbCandidate : pbMessage.getCandidatesList()) {
                // Candidates are read back in the order they
                // were added.
                WebRtcIceCandidate candidate = new WebRtcIceCandidate(pbCandidate.getSdpMid(), pbCandidate.getSdpMLineIndex(), pbCandidate.getSdp());
                candidates.add(candidate);
            }
            // Wrapped as unmodifiable so callers cannot add or remove entries; each call still
            // creates new candidate objects.
            return Collections.unmodifiableList(candidates);
        }
    }

    /**
     * Opus audio chunk. The sending constructors build the payload, and the receiving constructor
     * also chooses the executor that handles it.
     */
    public static class AudioPacket extends AbstractMessage<PbComm.AudioPacket> {

        /**
         * Shorthand that sends with isListening set to false.
         */
        public AudioPacket(byte[] data,
                           boolean flush) {
            this(data, flush, false);
        }

        public AudioPacket(byte[] data,
                           boolean flush,
                           boolean isListening) {
            // The payload comes from a static helper because instance methods cannot be called
            // before the super call returns.
            super(buildPb(data, flush, isListening));
        }

        public AudioPacket(PbComm.AudioPacket pbInstance) {
            super(pbInstance);

            // Handle this message off the main thread
            runOnMainThread = false;
            // Received audio is handed to the shared audio output executor; the sending
            // constructors leave these inherited fields as AbstractMessage sets them.
            threadExecutor = DefinedThreads.audioOutputExecutor;
        }

        /**
         * Always tags the codec as OPUS, whatever the bytes hold. ByteString.copyFrom copies the
         * array, so a caller that reuses its buffer afterwards does not change the packet; a null
         * array throws NullPointerException.
         */
        private static PbComm.AudioPacket buildPb(byte[] audioData,
                                                  boolean flush,
                                                  boolean isListening) {
            PbComm.AudioPacket.Builder builder = PbComm.AudioPacket.newBuilder()
                    .setAudioCodec(PbComm.AudioPacket.CodecType.OPUS)
                    .setData(ByteString.copyFrom(audioData))
                    .setFlush(flush)
                    .setListening(isListening);

            return builder.build();
        }

        /**
         * Audio, battery, motion, sender audio-state and cloud-sync messages are the five kinds
         * that return false here.
         */
        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        /**
         * Names the AUDIO data channel for this kind; this is the only override of
         * getWebRTCChannel in the class.
         */
        @Override
        public ChannelName getWebRTCChannel() {
            return ChannelName.AUDIO;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setAudioPacket(pbMessage);
        }

        public boolean isListening() {
            return pbMessage.getListening();
        }

        /**
         * toByteArray allocates a new copy on each call, so callers may modify the result without
         * affecting the payload.
         */
        public byte[] getData() {
            return pbMessage.getData().toByteArray();
        }

        public boolean getFlush() {
            return pbMessage.getFlush();
        }

        /**
         * Every forceToSend override in this class returns false; none returns true.
         */
        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    /**
     * Has only the wrapping constructor, so an outgoing battery status must first be built as a
     * PbComm.BatteryStatus.
     */
    public static class BatteryStatusMessage extends AbstractMessage<PbComm.BatteryStatus> {

        public BatteryStatusMessage(PbComm.BatteryStatus pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setBatteryStatus(pbMessage);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    public static class StopVideoBroadcastingMessage extends AbstractMessage<PbComm.StopVideoBroadcastingMessage> {

        /**
         * Sends an empty payload, so the set oneof case alone carries the meaning.
         */
        public StopVideoBroadcastingMessage() {
            super(PbComm.StopVideoBroadcastingMessage.newBuilder().build());

        }

        public StopVideoBroadcastingMessage(PbComm.StopVideoBroadcastingMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setStopVideoBroadcastingMessage(pbMessage);
        }
    }

    public static class MotionInfoPacket extends AbstractMessage<PbComm.MotionInfoPacket> {

        /**
         * Builds an empty payload; any fields it defines stay at their protobuf defaults.
         */
        public MotionInfoPacket() {
            super(PbComm.MotionInfoPacket.newBuilder().build());

        }

        public MotionInfoPacket(PbComm.MotionInfoPacket pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setMotionInfoPacket(pbMessage);
        }
    }

    /**
     * Read-only view of camera and flashlight state. Only the wrapping constructor exists, and
     * every getter reads straight from the payload.
     */
    public static class CameraAndFlashlightState extends AbstractMessage<PbComm.CameraAndFlashlightState> {

        public CameraAndFlashlightState(PbComm.CameraAndFlashlightState pbInstance) {
            super(pbInstance);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCameraAndFlashlightState(pbMessage);
        }

        public String getCameraId() {
            return pbMessage.getCameraId();
        }

        public boolean isFlashlightAvailable() {
            return pbMessage.getFlashlightAvailable();
        }

        public boolean isFlashlightAdjustable() {
            return pbMessage.getFlashlightAdjustable();
        }

        public boolean isFlashlightEnabled() {
            return pbMessage.getFlashlightEnabled();
        }

        public float getFlashlightIntensity() {
            return pbMessage.getFlashlightIntensity();
        }

        public boolean isLowLightDetected() {
            return pbMessage.getLowLightDetected();
        }

        public LowLightMode getLowLightMode() {
            // Only LL_OFF maps to OFF. Every other value, including ones this build does
            // not recognise, reads as AUTO.
            switch (pbMessage.getLowLightMode()) {
                case LL_OFF:
                    return LowLightMode.OFF;
                default:
                    return LowLightMode.AUTO;
            }
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

    }

    public static class SetVideoFlashlightMessage extends AbstractMessage<PbComm.SetVideoFlashlightMessage> {


        /**
         * Flashlight command; the intensity value also decides whether a reply is requested, as
         * shouldSendResponse shows.
         */
        public SetVideoFlashlightMessage(boolean isEnabled,
                                         float intensity
        ) {
            pbMessage = PbComm.SetVideoFlashlightMessage.newBuilder()
                    .setEnabled(isEnabled)
                    .setIntensity(intensity) // Only the float value of -1 will trigger sending confirmation back
                    .build();
        }

        public SetVideoFlashlightMessage(PbComm.SetVideoFlashlightMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setSetVideoFlashlightMessage(pbMessage);
        }

        public boolean getEnabled() {
            return pbMessage.getEnabled();
        }

        public float getIntensity() {
            return pbMessage.getIntensity();
        }

        /**
         * The int -1 is widened to float and compared exactly, so 0.5f gives false, -1.0f gives
         * true, and a near value such as -0.99f gives false.
         */
        public boolean shouldSendResponse() {
            return getIntensity() == -1;
        }
    }

    /**
     * Reports the sender station's audio being lost and restored; the two static factories build
     * the only two states set in this class.
     */
    public static class SenderStationAudioStateMessage extends AbstractMessage<PbComm.SenderStationAudioStateMessage> {

        public SenderStationAudioStateMessage(PbComm.SenderStationAudioStateMessage pbInstance) {
            super(pbInstance);
        }

        /**
         * Marks audio as temporarily lost for the given reason; a null reason makes the setter
         * throw NullPointerException.
         */
        public static SenderStationAudioStateMessage audioLostTemporarily(@Nonnull PbComm.SenderStationAudioStateMessage.InterruptionReason reason) {
            PbComm.SenderStationAudioStateMessage.Builder builder = PbComm.SenderStationAudioStateMessage.newBuilder()
                    .setState(PbComm.SenderStationAudioStateMessage.SenderStationAudioState.AUDIO_LOST_TEMPORARLY)
                    .setInterruptionReason(reason);
            return new SenderStationAudioStateMessage(builder.build());
        }

        /**
         * Sets only the state, so getInterruptionReason on such a message returns the enum's
         * protobuf default.
         */
        public static SenderStationAudioStateMessage audioOnAgain() {
            PbComm.SenderStationAudioStateMessage.Builder builder = PbComm.SenderStationAudioStateMessage.newBuilder()
                    .setState(PbComm.SenderStationAudioStateMessage.SenderStationAudioState.AUDIO_ON_AGAIN);
            return new SenderStationAudioStateMessage(builder.build());
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setSenderStationAudioStateMessage(pbMessage);
        }

        public PbComm.SenderStationAudioStateMessage.InterruptionReason getInterruptionReason() {
            return pbMessage.getInterruptionReason();
        }

        public PbComm.SenderStationAudioStateMessage.SenderStationAudioState getState() {
            return pbMessage.getState();
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public boolean forceToSend() {
            return false;
        }
    }

    /**
     * Carries a single CloudAccountSyncItem; a null item makes setItem throw NullPointerException.
     */
    public static class CloudAccountSyncMessage extends AbstractMessage<PbComm.CloudAccountSyncMessage> {
        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage.CloudAccountSyncItem item) {
            PbComm.CloudAccountSyncMessage.Builder builder = PbComm.CloudAccountSyncMessage.newBuilder()
                    .setItem(item);

            pbMessage = builder.build();
        }

        public CloudAccountSyncMessage(PbComm.CloudAccountSyncMessage pbInstance) {
            super(pbInstance);
        }

        @Override
        public boolean forceToSend() {
            return false;
        }

        @Override
        public boolean allowWhenNotConnectedStateWithSecondDevice() {
            return false;
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setCloudAccountSyncMessage(pbMessage);
        }

        public PbComm.CloudAccountSyncMessage.CloudAccountSyncItem getItem() {
            return pbMessage.getItem();
        }
    }

    /**
     * Simple text-and-number message, which uses a static builder helper for the same super-call
     * reason as AudioPacket.
     */
    public static class TestMessage extends AbstractMessage<PbComm.TestMessage> {

        /**
         * Gives the constructor an Objective-C selector name when the code is translated with
         * J2ObjC.
         */
        @ObjectiveCName("initWithText:number:")
        public TestMessage(String text, int number) {
            super(buildTestMessage(text, number));
        }

        public TestMessage(PbComm.TestMessage pbInstance) {
            super(pbInstance);
        }

        private static PbComm.TestMessage buildTestMessage(String text, int number) {
            return PbComm.TestMessage.newBuilder()
                    .setNumber(number)
                    .setText(text)
                    .build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setTestMessage(pbMessage);
        }

        public String getText() {
            return pbMessage.getText();
        }

        public int getNumber() {
            return pbMessage.getNumber();
        }
    }

    public static class DeviceUnpairedMessage extends AbstractMessage<PbComm.DeviceUnpairedMessage> {

        public DeviceUnpairedMessage(PbComm.DeviceUnpairedMessage pbInstance) {
            super(pbInstance);
        }

        /**
         * Assigns pbMessage directly after the implicit no-argument super call, unlike the
         * wrapping constructor above.
         */
        public DeviceUnpairedMessage() {
            pbMessage = PbComm.DeviceUnpairedMessage.newBuilder().build();
        }

        @Override
        public void buildMessage() {
            pbMessageBuilder.setDeviceUnpairedMessage(pbMessage);
        }

        @Override
        public boolean allowedForUnpaired() {
            return true;
        }

    }

}
