package com.eldalix.android.ttmonitor.ui.baby_station;

import android.util.Base64;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;

import pb.PbComm;

/**
 * The paired parent phone of the baby station tests, on the local backend (build/backend.sh): a
 * device of the baby's family account (joined with a one-time password the baby's account makes),
 * online on the XMPP server, that sends the station's envelopes and keeps those it receives.
 */
public final class ParentPhone {
    static final String PARSE = com.eldalix.ttm.backend.common.configuration.CommonConfiguration.setting("parseServerUrl", "http://127.0.0.1:1337/parse") + "/functions/";

    final String login;
    final List<PbComm.Envelope> received = new CopyOnWriteArrayList<>();
    private final XMPPTCPConnection connection;

    /** A cloud function of the backend, called with the session of an account (or none). */
    static JSONObject call(String function, JSONObject params, String sessionToken) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(PARSE + function).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        http.setRequestProperty("X-Parse-Application-Id", "ttmonitor");
        if (sessionToken != null) http.setRequestProperty("X-Parse-Session-Token", sessionToken);
        try (OutputStream out = http.getOutputStream()) {
            out.write(params.toString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body);
    }

    /** Registers a phone and joins it to the family of the account with this session. */
    ParentPhone(String babySessionToken) throws Exception {
        JSONObject otp = call("generateOtp", new JSONObject(), babySessionToken).getJSONObject("result");
        JSONObject device = call("registerXmppDevice", new JSONObject().put("deviceType", 5).put("deviceName", "Mum's phone"), null)
                .getJSONObject("result");
        login = device.getString("username");
        call("logInWithOtp", new JSONObject().put("xmppLogin", login).put("authId", otp.getString("authId"))
                .put("otp", otp.getString("otp")), null);
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1"))
                .setPort(com.eldalix.ttm.backend.common.configuration.CommonConfiguration.getInstance().xmppServerPort)
                .setResource("android")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        connection.connect();
        connection.login(login, device.getString("password"));
        connection.addAsyncStanzaListener(stanza -> {
            Message message = (Message) stanza;
            if ("pb".equals(message.getSubject()) && message.getBody() != null) {
                try {
                    PbComm.Envelope envelope = PbComm.Envelope.parseFrom(Base64.decode(message.getBody(), Base64.DEFAULT));
                    if (envelope.hasMessagePack()) {
                        received.addAll(envelope.getMessagePack().getEnvelopeList());
                    } else {
                        received.add(envelope);
                    }
                    // The parent agrees when the baby station ends the monitoring.
                    if (envelope.hasRpcRequest() && envelope.getRpcRequest().hasStopMonitoringFromBabyRPCRequest()) {
                        send(message.getFrom().toString(), PbComm.Envelope.newBuilder().setRpcResponse(PbComm.RPCResponse.newBuilder()
                                .setUuid(envelope.getRpcRequest().getUuid())
                                .setEmptyRpcResponse(PbComm.EmptyRPCResponse.getDefaultInstance())).build());
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, stanza -> stanza instanceof Message);
        connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza().ofType(Presence.Type.available).build());
    }

    void send(String to, PbComm.Envelope envelope) throws Exception {
        Message message = connection.getStanzaFactory().buildMessageStanza()
                .to(JidCreate.from(to))
                .ofType(Message.Type.chat)
                .setSubject("pb")
                .setBody(Base64.encodeToString(envelope.toByteArray(), Base64.DEFAULT))
                .build();
        connection.sendStanza(message);
    }

    /** Asks the baby station to start monitoring for this phone. */
    void startMonitoring(String babyJid) throws Exception {
        send(babyJid, PbComm.Envelope.newBuilder().setRpcRequest(PbComm.RPCRequest.newBuilder()
                .setUuid(UUID.randomUUID().toString())
                .setStartMonitoringRPCRequest(PbComm.StartMonitoringRPCRequest.newBuilder()
                        .setVersionInfo(PbComm.DataBuildInformation.newBuilder().setVersion("6.2.1").setPlatform("android")))).build());
    }

    /** Turns the baby station's flashlight on or off. */
    void flashlight(String babyJid, boolean enabled, float intensity) throws Exception {
        send(babyJid, PbComm.Envelope.newBuilder().setMessage(PbComm.Message.newBuilder()
                .setSetVideoFlashlightMessage(PbComm.SetVideoFlashlightMessage.newBuilder()
                        .setEnabled(enabled).setIntensity(intensity))).build());
    }

    /** The baby's sound received so far. */
    List<PbComm.AudioPacket> audio() {
        List<PbComm.AudioPacket> packets = new java.util.ArrayList<>();
        for (PbComm.Envelope envelope : received) {
            if (envelope.hasMessage() && envelope.getMessage().hasAudioPacket()) {
                packets.add(envelope.getMessage().getAudioPacket());
            }
        }
        return packets;
    }

    void close() {
        connection.disconnect();
    }
}
