/*
 * Handles the reply to one start-monitoring request sent to a baby station. The station, send
 * time, result callback and target are captured at construction. A failed call reports TIMEOUT. A
 * reply with a non-OK result code becomes a StartMonitoringError handed to finishCallback. An OK
 * reply becomes a new ParentToBabySession that is added to the station, marked ONLINE and
 * announced through the station's presence before finishCallback hears of it.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcException;

import pb.PbComm;

public class ParentStation$2 implements IRpcRequestCallback {
    public final ParentStation station;
    /**
     * Wall-clock time in milliseconds when the request was sent; the reply's latency is measured
     * from it.
     */
    public final long connectStartTimestamp;
    public final StartMonitoringCallback finishCallback;
    public final BabyStationToConnect stationToConnect;

    public ParentStation$2(ParentStation station, long connectStartTimestamp, StartMonitoringCallback finishCallback, BabyStationToConnect stationToConnect) {
        this.station = station;
        this.connectStartTimestamp = connectStartTimestamp;
        this.finishCallback = finishCallback;
        this.stationToConnect = stationToConnect;
    }

    @Override
    public void onFailure(RpcException exception) {
        // Every RPC failure is reported as TIMEOUT, whatever the exception says, and no remote
        // error is passed on.
        ParentStation.LOGGER.info("Connection to BS failed (timeout)");
        this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.TIMEOUT, null);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        RpcResponses.StartMonitoringRpcResponse monitoringResponse = (RpcResponses.StartMonitoringRpcResponse)response;
        // Latency is the time from sending to this reply; for example, sent at 1000 and answered
        // at 1250 gives 250 ms.
        monitoringResponse.setLatency(System.currentTimeMillis() - this.connectStartTimestamp);
        PbComm.StartRPCResultCode startRPCResultCode = monitoringResponse.getPb().getResultCode();
        if (startRPCResultCode != PbComm.StartRPCResultCode.SRPC_OK) {
            ParentStation.LOGGER.info("Cannot connect to BS - reason code " + startRPCResultCode);
            // Chooses by the code's position in its enum, not by its name. Positions 1, 2, 3 and 4
            // give NO_AUDIO_AVAILABLE, NO_FREE_TIME, REMOTE_ERROR and BS_ON_BACKGROUND, and any
            // other position gives UNKNOWN. Only REMOTE_ERROR, BS_ON_BACKGROUND and UNKNOWN carry
            // the remote error.
            int ordinal = startRPCResultCode.ordinal();
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.UNKNOWN, monitoringResponse.getRemoteError());
                        }
                        else {
                            this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.BS_ON_BACKGROUND, monitoringResponse.getRemoteError());
                        }
                    }
                    else {
                        this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.REMOTE_ERROR, monitoringResponse.getRemoteError());
                    }
                }
                else {
                    this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.NO_FREE_TIME, null);
                }
            }
            else {
                this.finishCallback.onMonitoringFailed(this.stationToConnect, StartMonitoringCallback.StartMonitoringError.NO_AUDIO_AVAILABLE, null);
            }
            return;
        }
        // Only an OK reply gets here, and the session is registered with the station before
        // finishCallback runs, so the callback receives a session the station already lists.
        ParentToBabySession session = new ParentToBabySession(this.station, monitoringResponse.getFrom(), monitoringResponse);
        this.station.addSession(session);
        session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
        XmppClient xmppClient = this.station.xmppClient;
        // Presence is set only when it differs, so repeated successful connects don't resend
        // RECEIVER_CONNECTED.
        if (xmppClient.presence.status != PresenceStatus.RECEIVER_CONNECTED) {
            xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
        }
        this.finishCallback.onMonitoringStarted(session);
        ParentStation.LOGGER.info("Connection to BS successfull - " + this.stationToConnect.device.name + "\nStation info: " + monitoringResponse.getSenderConfiguration().getVersionInfo());
    }
}
