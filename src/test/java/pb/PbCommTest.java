package pb;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;

/** The station wire protocol: envelopes survive the bytes they travel as, and the enum order the code switches on holds. */
public class PbCommTest {
    @Test
    public void startMonitoringRequestRoundTripsThroughEnvelopeBytes() throws Exception {
        PbComm.Envelope sent = PbComm.Envelope.newBuilder()
                .setRpcRequest(PbComm.RPCRequest.newBuilder()
                        .setUuid("req-1")
                        .setStartMonitoringRPCRequest(PbComm.StartMonitoringRPCRequest.newBuilder()
                                .addAllSupportedFeatures(Arrays.asList(
                                        PbComm.SupportedFeaturesType.STATION_SYNC, PbComm.SupportedFeaturesType.LULLABIES))
                                .setParentStationState(PbComm.ParentStationState.newBuilder()
                                        .setMonitoringMode(PbComm.MonitoringModeType.BACKGROUND_ONLINE)
                                        .setVideoQualitySettings(PbComm.VideoQualitySettings.newBuilder()
                                                .setOnWifi(PbComm.VideoQualityType.HIGH)))))
                .build();

        PbComm.Envelope received = PbComm.Envelope.parseFrom(sent.toByteArray());

        assertEquals(PbComm.Envelope.TypeCase.RPCREQUEST, received.getTypeCase());
        PbComm.RPCRequest request = received.getRpcRequest();
        assertEquals(PbComm.RPCRequest.RpcRequestCase.STARTMONITORINGRPCREQUEST, request.getRpcRequestCase());
        assertEquals("req-1", request.getUuid());
        PbComm.StartMonitoringRPCRequest start = request.getStartMonitoringRPCRequest();
        assertEquals(Arrays.asList(PbComm.SupportedFeaturesType.STATION_SYNC, PbComm.SupportedFeaturesType.LULLABIES),
                start.getSupportedFeaturesList());
        assertEquals(PbComm.MonitoringModeType.BACKGROUND_ONLINE, start.getParentStationState().getMonitoringMode());
        assertEquals(PbComm.VideoQualityType.HIGH, start.getParentStationState().getVideoQualitySettings().getOnWifi());
    }

    @Test
    public void multipartPartsJoinBackIntoTheEnvelope() throws Exception {
        PbComm.Envelope big = PbComm.Envelope.newBuilder()
                .setMessage(PbComm.Message.newBuilder().setAudioPacket(PbComm.AudioPacket.newBuilder()
                        .setData(ByteString.copyFrom(new byte[70000])).setFlush(true)))
                .build();
        byte[] bytes = big.toByteArray();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i * 63000 < bytes.length; i++) {
            PbComm.Envelope part = PbComm.Envelope.parseFrom(PbComm.Envelope.newBuilder()
                    .setMultipart(PbComm.MultiPart.newBuilder().setMessageId("m").setPartIndex(i).setPartCount(2)
                            .setData(ByteString.copyFrom(bytes, i * 63000,
                                    Math.min(63000, bytes.length - i * 63000))))
                    .build().toByteArray());
            assertEquals(PbComm.Envelope.TypeCase.MULTIPART, part.getTypeCase());
            part.getMultipart().getData().writeTo(joined);
        }

        PbComm.Envelope whole = PbComm.Envelope.parseFrom(joined.toByteArray());

        assertEquals(PbComm.Message.MessageCase.AUDIO_PACKET, whole.getMessage().getMessageCase());
        assertEquals(70000, whole.getMessage().getAudioPacket().getData().size());
    }

    /** Receivers switch on ordinal() of these enums (pairing, video recording, envelope type). */
    @Test
    public void enumOrderMatchesTheOrdinalSwitches() {
        assertEquals(0, PbComm.PairingType.INITIAL.ordinal());
        assertEquals(5, PbComm.PairingType.FRIEND.ordinal());
        assertEquals(0, PbComm.RequestPairingResult.ACCEPTED.ordinal());
        assertEquals(1, PbComm.StartVideoRecordingRPCResponse.Result.ALREADY_RUNNING.ordinal());
        assertEquals(2, PbComm.StopVideoRecordingRPCResponse.Result.FAILURE.ordinal());
        assertEquals(2, PbComm.VideoRecordingDidFinishMessage.Result.INTERRUPTION.ordinal());
        assertEquals(4, PbComm.Envelope.TypeCase.MESSAGEPACK.ordinal());
        assertEquals(PbComm.MicSensitivity.MIC_MEDIUM, PbComm.MicSensitivity.forNumber(30));
    }
}
