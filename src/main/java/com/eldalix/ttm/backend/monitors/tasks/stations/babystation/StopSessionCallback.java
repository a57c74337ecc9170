/*
 * Serves two separate jobs chosen by kind, with owner, argument and callback cast to different
 * types in each. For kind 0 it is applied to each baby-to-parent session and sends a
 * stop-monitoring request with the given reason code. A BabyStationRpcCallback ties the done
 * callback, the station and the session to that request. For any other kind it is applied to a
 * platform camera and asks the camera manager to switch to the given camera id, reporting through
 * the given result callback.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.babystation;

import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener;
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import pb.PbComm;

public final class StopSessionCallback implements AbstractStation.EachStationCallback, SafeListener.SafeListenerCallback {

    // Selects which of the bundled actions this instance runs.
    public final int kind;

    /**
     * The station for kind 0 and the camera manager otherwise; either must implement ManualRelease
     * to be stored here.
     */
    public final ManualRelease owner;

    /**
     * The reason code for kind 0 and the camera id string otherwise.
     */
    public final Object argument;

    /**
     * A SimpleCallback for kind 0 and a BoolCallback otherwise.
     */
    public final Object callback;

    public StopSessionCallback(ManualRelease owner, Object argument, Object callback, int k) {
        kind = k;
        this.owner = owner;
        this.argument = argument;
        this.callback = callback;
    }

    /** Sessions handed in by forEachSession take the same branches as call. */
    @Override
    public void accept(Object t) {
        call(t);
    }

    @Override
    public void call(Object t) {
        switch (kind) {
            case 0: {
                BabyStation station = (BabyStation) owner;
                PbComm.StopFromBSRpcReasonCode code = (PbComm.StopFromBSRpcReasonCode) argument;
                SimpleCallback doneCallback = (SimpleCallback) callback;
                BabyToParentSession session = (BabyToParentSession) t;
                if (BabyStation.LOG_LEVEL.isDebugEnabled()) {
                    String s = "Stop online session " + session;
                    BabyStation.LOGGER.fine(s);
                }
                AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, CommonRpcResponses.EmptyRpcResponse> request = new MonitorsRpcRequests.StopMonitoringFromBabyRpcRequest(code);
                // The callback is attached before sendRpcRequest, so it is in place before the
                // request goes out.
                request.setCallback(new BabyStationRpcCallback(doneCallback, station, session));
                session.sendRpcRequest(request);
                break;
            }
            default: {
                BabyStationCameraManager manager = (BabyStationCameraManager) owner;
                String cameraId = (String) argument;
                BoolCallback resultCallback = (BoolCallback) callback;
                CameraAndDisplay.CameraPlatformInbound inbound = (CameraAndDisplay.CameraPlatformInbound) t;
                // Only the manager, the camera id and the callback are used; the accepted object
                // decides only when the switch is requested.
                manager.changeCamera(cameraId, resultCallback);
                break;
            }
        }
    }
}
