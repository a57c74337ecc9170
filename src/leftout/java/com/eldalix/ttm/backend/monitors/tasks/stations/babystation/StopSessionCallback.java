package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import pb.PbComm;

/**
 * Kind decides how owner, argument and callback are read. Kind 0 reads them as station, stop
 * reason code and completion callback. Any other kind reads them as camera manager, camera id and
 * result callback.
 */
public final class StopSessionCallback implements AbstractStation.EachStationCallback, SafeListener.SafeListenerCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    public final ManualRelease owner;

    public final Object argument;

    public final Object callback;

    public StopSessionCallback(ManualRelease owner, Object argument, Object callback, int k) {
        kind = k;
        this.owner = owner;
        this.argument = argument;
        this.callback = callback;
    }

    @Override
    public void call(Object t) {
        switch (kind) {
            case 0: {
                BabyStation station = (BabyStation) owner;
                PbComm.StopFromBSRpcReasonCode code = (PbComm.StopFromBSRpcReasonCode) argument;
                SimpleCallback doneCallback = (SimpleCallback) callback;
                BabyToParentSession session = (BabyToParentSession) t;
                LogLevel logLevel = BabyStation.logLevel;
                if (BabyStation.logLevel.isDebug()) {
                    String s = "Stop online session " + session;
                    BabyStation.logger.fine(s);
                }
                // doneCallback is not called here. It goes to BabyStation$16 together with the
                // station and the session.
                AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, CommonRpcResponses.EmptyRpcResponse> request = new MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest(code);
                request.setCallback(new BabyStation$16(doneCallback, station, session));
                session.sendRequest(request);
                break;
            }
            default: {
                BabyStationCameraManager manager = (BabyStationCameraManager) owner;
                String cameraId = (String) argument;
                BoolCallback resultCallback = (BoolCallback) callback;
                CameraAndDisplay.CameraPlatformInbound inbound = (CameraAndDisplay.CameraPlatformInbound) t;
                // The switch result is reported through BabyStationCameraManager$1, which receives
                // the manager, the camera id and the caller's callback.
                inbound.switchCamera(cameraId, new BabyStationCameraManager$1(manager, cameraId, resultCallback));
                break;
            }
        }
    }
}
