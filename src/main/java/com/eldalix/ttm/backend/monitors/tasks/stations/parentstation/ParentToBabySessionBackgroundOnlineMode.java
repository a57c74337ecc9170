/*
 * Keeps the remote baby station (BS) in step with the parent app's focus by asking it, over RPC,
 * to switch between foreground and online background monitoring. The constructor registers
 * focusListener with the AppFocus singleton, and release() unregisters it and empties session and
 * provider. onAppFocusChanged does nothing while the session's offline background mode is enabled.
 * On BACKGROUND it hands each listener to enterBackgroundMode, which picks the PiP or plain
 * background state from that listener; on FOREGROUND it resets state to INACTIVE. Either way a
 * ChangeMonitoringModeRpcRequest carrying the state's mode type goes through the provider, and its
 * response or error is broadcast to listeners.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import com.eldalix.ttm.backend.common.comm.CommunicationProvider;
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.common.comm.messages.CommonRpcResponses;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcException;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.OptionalValue;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.monitors.comm.MonitorsRpcRequests;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Used for restoring BS to foreground if needed and for switching it
 * to online background mode when the app goes to background.
 */
public class ParentToBabySessionBackgroundOnlineMode implements ManualRelease {
    /**
     * The isEnabled() checks below read this same level, so changing it here turns the logging in
     * this class on or off together with the logger's own level.
     */
    public static final LogLevel logLevel = LogLevel.DEBUG;
    public static final Logger logger = TMLog.getLogger(ParentToBabySessionBackgroundOnlineMode.class, logLevel.level);

    /**
     * Holds the mode last requested from the BS, not a confirmed one: it is written before the RPC
     * is sent and is not rolled back when onError runs.
     */
    public State state = State.INACTIVE;
    public final MainThreadListener<Listener> listeners = new MainThreadListener<>();

    /**
     * isPictureInPicture() is asked once per background switch and decides between ACTIVE_PIP and
     * ACTIVE.
     */
    public interface Listener {
        void onEnterForeground();
        void onEnterBackground();

        boolean isPictureInPicture();

        void onRelease();
    }

    /**
     * Each state carries the PbComm mode type sent in the RPC, so INACTIVE means asking the BS for
     * FOREGROUND.
     */
    public enum State {
        INACTIVE(PbComm.MonitoringModeType.FOREGROUND),
        ACTIVE(PbComm.MonitoringModeType.BACKGROUND_ONLINE),
        ACTIVE_PIP(PbComm.MonitoringModeType.BACKGROUND_ONLINE_PIP);

        public final PbComm.MonitoringModeType monitoringModeType;

        State(PbComm.MonitoringModeType monitoringModeType) {
            this.monitoringModeType = monitoringModeType;
        }
    }

    /**
     * After release() both fields hold the shared EMPTY value, cast unchecked to the element type.
     */
    @Nonnull
    public OptionalValue<ParentToBabySession> session = (OptionalValue<ParentToBabySession>) OptionalValue.EMPTY;
    @Nonnull public OptionalValue<CommunicationProvider> provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;
    /**
     * Set to null by release(), after it has been removed from AppFocus.
     */
    public AppFocusChangeListener focusListener = new AppFocusChangeListener(this, 1);

    public ParentToBabySessionBackgroundOnlineMode(
        ParentToBabySession session,
        CommunicationProvider provider
    ) {
        this.session = new OptionalValue<>(session);
        this.provider = new OptionalValue<>(provider);

        // Registration happens as soon as the object is built, so it stays registered with the
        // singleton until release() is called.
        AppFocus.getInstance().addFocusStateListener(focusListener);
    }

    @Override
    public final void release() {
        // The session and provider references are dropped first, then the focus registration and
        // listeners, so nothing held here outlives release().
        this.session = (OptionalValue<ParentToBabySession>) OptionalValue.EMPTY;
        this.provider = (OptionalValue<CommunicationProvider>) OptionalValue.EMPTY;

        AppFocus.getInstance().removeFocusStateListener(focusListener);
        focusListener = null;

        listeners.release();
    }

    /**
     * Static and given mode, session and provider explicitly, so the callbacks below capture these
     * arguments rather than this object's fields. Each call sends its own RPC; if it runs for
     * several listeners, mode.state keeps the last listener's choice.
     */
    public static void enterBackgroundMode(ParentToBabySessionBackgroundOnlineMode mode,
                                           ParentToBabySession session,
                                           CommunicationProvider provider,
                                           Listener listener) {
        State state;
        // Example: a listener in picture-in-picture gives ACTIVE_PIP, so the request asks for
        // BACKGROUND_ONLINE_PIP; otherwise ACTIVE gives BACKGROUND_ONLINE.
        if (listener.isPictureInPicture()) {
            state = State.ACTIVE_PIP;
        } else {
            state = State.ACTIVE;
        }
        mode.state = state;

        AbstractRpcRequest<PbComm.ChangeMonitoringModeRPCRequest, CommonRpcResponses.EmptyRpcResponse> request =
            new MonitorsRpcRequests.ChangeMonitoringModeRpcRequest(
                state.monitoringModeType
            );

        // Success and failure are both reported to every listener through a ListenerNotifier; the
        // number passed chooses which notification is sent.
        request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
            @Override
            public final void onResponse(CommonRpcResponses.EmptyRpcResponse response) {
                if (logLevel.isEnabled()) {
                    logger.fine("Online background mode enabled on BS");
                }

                mode.listeners.notifyListeners(new ListenerNotifier(4));
            }

            @Override
            public final void onError(RpcException error) {
                if (logLevel.isEnabled()) {
                    // session.remoteJid names the station in the failure log.
                    logger.severe("Cannot enable online background mode on " + session.remoteJid);
                }

                mode.listeners.notifyListeners(new ListenerNotifier(24));
            }
        });

        // The request goes out right away; the outcome arrives only through the callback set
        // above.
        provider.sendRpcRequest(request);
    }

    public static void onAppFocusChanged(ParentToBabySessionBackgroundOnlineMode mode,
                                         ParentToBabySession session,
                                         AppFocus.State focus,
                                         CommunicationProvider provider) {
        // An early return here also skips the state change, so state keeps whatever it held
        // before.
        if (session.backgroundOfflineMode.enabled) {
            // app focus changes only matter in online background mode
            // (a session held in offline background mode is left alone)
            return;
        }

        // Only BACKGROUND and FOREGROUND are handled; any other focus value falls through both
        // branches and changes nothing.
        if (focus == AppFocus.State.BACKGROUND) {
            if (logLevel.isEnabled()) {
                logger.fine("Going to background mode...");
            }

            // Background entry depends on each listener's picture-in-picture answer, so the
            // listener itself is passed into enterBackgroundMode.
            mode.listeners.notifyListeners(
                listener -> enterBackgroundMode(mode, session, provider, listener));
        } else if (focus == AppFocus.State.FOREGROUND) {
            // Must run before the request is built, because the request reads mode.state and so
            // asks for FOREGROUND.
            mode.state = State.INACTIVE;

            if (logLevel.isEnabled()) {
                logger.fine("Going to foreground mode...");
            }

            // ask the BabyStation to switch back to foreground mode
            AbstractRpcRequest<PbComm.ChangeMonitoringModeRPCRequest, CommonRpcResponses.EmptyRpcResponse> request =
                new MonitorsRpcRequests.ChangeMonitoringModeRpcRequest(
                    mode.state.monitoringModeType
                );

            // Mirrors the background callback, with its own notifier numbers for success and
            // failure.
            request.setCallback(new IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse>() {
                @Override
                public final void onResponse(CommonRpcResponses.EmptyRpcResponse response) {
                    if (logLevel.isEnabled()) {
                        logger.fine("Foreground mode enabled on BS");
                    }

                    mode.listeners.notifyListeners(new ListenerNotifier(25));
                }

                @Override
                public final void onError(RpcException error) {
                    if (logLevel.isEnabled()) {
                        logger.severe("Cannot enable Foreground mode on " + session.remoteJid);
                    }

                    mode.listeners.notifyListeners(new ListenerNotifier(26));
                }
            });

            provider.sendRpcRequest(request);
        }
    }

    private static class DefaultModeCallback implements IRpcRequestCallback<CommonRpcResponses.EmptyRpcResponse> {
        @Override
        public final void onResponse(CommonRpcResponses.EmptyRpcResponse response) {
            if (logLevel.isEnabled()) {
                logger.fine("Switched to default background online mode BS");
            }
            throw null;
        }

        @Override
        public final void onError(RpcException error) {
            if (logLevel.isEnabled()) {
                logger.fine("Cannot switch to default mode BS!");
            }
        }
    }
}
