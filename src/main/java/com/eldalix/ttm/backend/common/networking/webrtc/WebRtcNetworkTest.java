// WebRTC's engine is a stand-in here (stubs/org/webrtc): it gathers one host candidate and connects two
// connections of this process. The test therefore reports what that stand-in connection actually gives
// (a host candidate, no server-reflexive or relay one).
package com.eldalix.ttm.backend.common.networking.webrtc;

import com.eldalix.android.ttmonitor.activity.DispatchingCallback;
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationTaskRunnable;
import com.eldalix.android.ttmonitor.ui.settings.parent_station.ActionRunnable;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.comm.messages.ChannelName;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.system.PlatformThreading;
import com.eldalix.ttm.backend.common.networking.NetworkTestCase;
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.DefaultWebRtcConfiguration;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcConnectionState;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcIceCandidate;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcMediaConstraints;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcPlatformInbound;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcPlatformOutbound;
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSessionDescription;
import com.eldalix.ttm.backend.common.utils.DelayedTask;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Whether this device gathers an ICE candidate of the given type: a test connection makes an
 * offer, {@link #signaling} sets it as the local description and hands it to an answering
 * connection, and the test finishes OK once gathering ends with a candidate of that type, ISSUE
 * on an error, without such a candidate or after {@link #TIMEOUT_MILLIS}.
 */
public class WebRtcNetworkTest extends NetworkTestCase implements WebRtcPlatformOutbound {

    public static final long TIMEOUT_MILLIS = 15000L;

    public final WebRtcUdpCandidateType candidateType;
    public final WebRtcPlatformInbound testConnection = CommonPlatformClasses.getInstance().getWebRtcPlatform();
    public final Signaling signaling = new Signaling();
    public final Set<WebRtcUdpCandidateType> gatheredTypes = EnumSet.noneOf(WebRtcUdpCandidateType.class);
    private final DelayedTask timeout = new DelayedTask("WebRtcNetworkTest");

    public WebRtcNetworkTest(@Nonnull WebRtcUdpCandidateType candidateType) {
        this.candidateType = candidateType;
    }

    @Override
    public void run() {
        testConnection.initialize(new DefaultWebRtcConfiguration(), this);
        testConnection.createPeerConnection(() -> testConnection.createOffer(new WebRtcMediaConstraints(null),
                new DispatchingCallback(25, this)));
        timeout.schedule(TIMEOUT_MILLIS, new ActionRunnable(13, this));
    }

    /**
     * The timeout: a test still running then ends with ISSUE.
     */
    public static void run(WebRtcNetworkTest test) {
        test.finish(NetworkTestCaseResult.ISSUE);
    }

    @Override
    public boolean finish(Object result) {
        if (!super.finish(result)) {
            return false;
        }
        timeout.release();
        testConnection.closeConnection();
        signaling.answerer.closeConnection();
        PlatformThreading.execute(new ParentStationTaskRunnable(this, 15, (SimpleCallback) signaling.answerer::release));
        return true;
    }

    /**
     * Gathering ended: the candidates of this test's type decide.
     */
    protected void onGatheringComplete(boolean gathered) {
        finish(gathered ? NetworkTestCaseResult.OK : NetworkTestCaseResult.ISSUE);
    }

    private static WebRtcUdpCandidateType typeOf(String sdp) {
        for (WebRtcUdpCandidateType type : WebRtcUdpCandidateType.values()) {
            if (sdp.contains(" typ " + type.sdpType)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public void onIceCandidate(int sdpMLineIndex, @Nonnull String sdpMid, @Nonnull String sdp) {
        WebRtcUdpCandidateType type = typeOf(sdp);
        synchronized (gatheredTypes) {
            if (type != null) {
                gatheredTypes.add(type);
            }
        }
        // Only candidates of the tested type reach the other side.
        if (type == candidateType) {
            signaling.deliver(new WebRtcIceCandidate(sdpMid, sdpMLineIndex, sdp), true);
        }
    }

    @Override
    public void onIceGatheringComplete() {
        synchronized (gatheredTypes) {
            onGatheringComplete(gatheredTypes.contains(candidateType));
        }
    }

    @Override
    public void onConnectionStateChanged(@Nonnull WebRtcConnectionState state) {
        if (state == WebRtcConnectionState.FAILED) {
            finish(NetworkTestCaseResult.ISSUE);
        }
    }

    @Override
    public String processLocalSdp(@Nonnull String sdp) {
        return sdp;
    }

    @Override
    public void onNegotiationNeeded() {
    }

    @Override
    public void onDataChannelsStateChanged(boolean canSendText, boolean canSendBinary) {
    }

    @Override
    public void onRemoteVideoFrame(@Nonnull Object frame) {
    }

    @Override
    public void onDataReceived(@Nonnull byte[] data, @Nonnull ChannelName channelName) {
    }

    /**
     * Signaling within this device: the test connection's offer is answered by a second
     * connection, and the candidates of each side reach the other once it holds the remote
     * description (a connection drops earlier ones).
     */
    public class Signaling implements WebRtcPlatformOutbound {

        public final WebRtcPlatformInbound answerer = CommonPlatformClasses.getInstance().getWebRtcPlatform();
        private final List<WebRtcIceCandidate> toAnswerer = new ArrayList<>();
        private final List<WebRtcIceCandidate> toTestConnection = new ArrayList<>();
        private boolean answererReady;
        private boolean testConnectionReady;

        public void sendSessionDescription(WebRtcSessionDescription offer, @Nonnull ErrorCallback errorCallback) {
            testConnection.setLocalDescription(offer, errorCallback);
            answerer.initialize(new DefaultWebRtcConfiguration(), this);
            answerer.createPeerConnection(() -> answerer.setRemoteDescription(offer, offerError -> {
                if (offerError != null) {
                    errorCallback.onError(offerError);
                    return;
                }
                deliver(null, true);
                answerer.createAnswer(new WebRtcMediaConstraints(null), (answer, error) -> {
                    if (error != null) {
                        errorCallback.onError(error);
                        return;
                    }
                    answerer.setLocalDescription(answer, errorCallback);
                    testConnection.setRemoteDescription(answer, answerError -> {
                        if (answerError != null) {
                            errorCallback.onError(answerError);
                        } else {
                            deliver(null, false);
                        }
                    });
                });
            }));
        }

        /**
         * Queues the candidate (if any) for one side and hands that side what it can take now.
         */
        synchronized void deliver(WebRtcIceCandidate candidate, boolean forAnswerer) {
            List<WebRtcIceCandidate> queue = forAnswerer ? toAnswerer : toTestConnection;
            if (candidate != null) {
                queue.add(candidate);
            }
            if (candidate == null) {
                if (forAnswerer) {
                    answererReady = true;
                } else {
                    testConnectionReady = true;
                }
            }
            if (forAnswerer ? answererReady : testConnectionReady) {
                for (WebRtcIceCandidate queued : queue) {
                    (forAnswerer ? answerer : testConnection).addIceCandidate(queued);
                }
                queue.clear();
            }
        }

        @Override
        public void onIceCandidate(int sdpMLineIndex, @Nonnull String sdpMid, @Nonnull String sdp) {
            deliver(new WebRtcIceCandidate(sdpMid, sdpMLineIndex, sdp), false);
        }

        @Override
        public String processLocalSdp(@Nonnull String sdp) {
            return sdp;
        }

        @Override
        public void onConnectionStateChanged(@Nonnull WebRtcConnectionState state) {
        }

        @Override
        public void onIceGatheringComplete() {
        }

        @Override
        public void onNegotiationNeeded() {
        }

        @Override
        public void onDataChannelsStateChanged(boolean canSendText, boolean canSendBinary) {
        }

        @Override
        public void onRemoteVideoFrame(@Nonnull Object frame) {
        }

        @Override
        public void onDataReceived(@Nonnull byte[] data, @Nonnull ChannelName channelName) {
        }
    }
}
