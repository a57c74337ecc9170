package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import focus.WatchDogFocusListener;

import predicates.ActiveSessionPredicate;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.audio.AudioLostListener;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.app.utils.OnceFutureTask;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import actions.DelayedAction;
import actions.NightLightCheckTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import notifiers.ListenerNotifier;
import notifiers.StatusEvent;
import notifiers.VideoQualityChangeListener;

import events.ReceiverEvent;

import callbacks.SessionOfflineCallback;

/**
 * Parent-side station. It holds the ParentToBabySession list and sets XMPP presence from it. It
 * also reacts to offline-mode changes from offlineModeManager.
 */
public class ParentStation extends AbstractStation<ParentToBabySession> {
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ParentStation.class, LOG_LEVEL.level);

    public AppFocus.FocusStateListener focusListener;
    public AudioManagerListener audioListener;

    @Nonnull
    public static final ParentStationSettings settings = new ParentStationSettings();

    public boolean hardOffline = false;
    public final ParentStationOfflineModeManager offlineModeManager = new ParentStationOfflineModeManager();
    public final AbstractBuildInformation buildInformation;

    /**
     * Registers listeners on the global AudioManager and AppFocus singletons. release() must run
     * to remove them, or they keep this station reachable.
     */
    public ParentStation() {
        PlatformClasses platformClasses = PlatformClasses.getInstance();
        try {
            // Any failure to create the platform build information aborts construction with a
            // RuntimeException.
            buildInformation = platformClasses.buildInformationClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }

        focusListener = new WatchDogFocusListener(this);
        audioListener = new AudioLostListener(new NightLightCheckTask(this));

        AudioManager.getInstance().listeners.add(audioListener);
        AppFocus.getInstance().listeners.add(focusListener);

        ParentStationOfflineModeManager.OfflineModeListener offlineModeListener = new ParentStationOfflineModeManager.OfflineModeListener() {
            @Override
            public void onHardOfflineModeStart(SettableFuture<String> future) {
                // Hard offline drops the whole app session, not single sessions. hardOffline stays
                // true until onOnlineModeStart clears it.
                LOGGER.info("Hard offline mode should start");
                AppSession.getInstance().disconnect();
                future.set("done");
                hardOffline = true;
            }

            @Override
            public void onSoftOfflineModeStart(SettableFuture<String> future) {
                int sessionCount;
                synchronized (sessions) {
                    sessionCount = sessions.size();
                }
                // Starts at the session count read under the sessions lock. It is handed to
                // SessionOfflineCallback together with the future.
                AtomicReference<Integer> pendingSessions = new AtomicReference<>(sessionCount);
                if (LOG_LEVEL.isDebug()) {
                    LOGGER.fine("Start offline mode");
                }
                // With no sessions there is nothing to put offline. The future goes to a
                // DelayedAction started once after 2000 ms instead of being set here.
                if (getSessions().size() == 0) {
                    LOGGER.warning("No station to put offline mode!");
                    new OnceFutureTask(new DelayedAction(this, future), 2000, "softOfflineModeStart").start();
                    return;
                }

                forEachSession(new SessionOfflineCallback(this, pendingSessions, future));
            }

            @Override
            public void onOnlineModeStart(SettableFuture<String> future) {
                if (LOG_LEVEL.isDebug()) {
                    LOGGER.fine("Online mode should start...");
                }

                offlineModeManager.listeners.dispatch(ReceiverEvent.ONLINE_MODE_STARTED, false);
                future.set("done");
                hardOffline = false;
            }

            @Override
            public void onReconnect(SettableFuture<String> future) {
                offlineModeManager.listeners.dispatch(StatusEvent.RECONNECTING, false);
                AppSession appSession = AppSession.getInstance();
                // Replaces any earlier startCallback on the AppSession singleton. The future is
                // set only on success. On a connection error listeners are notified and the future
                // stays unset.
                appSession.startCallback = new AppSession.ConnectionStartCallback() {
                    @Override
                    public void onConnectionStarted() {
                        future.set("success");
                    }

                    @Override
                    public void onConnectionError(AppSession.ConnectionError e) {
                        offlineModeManager.listeners.dispatch(new ListenerNotifier(this), false);
                    }
                };

                // A live connection is dropped first so startInitialConnection starts from a
                // disconnected state.
                if (appSession.getConnectionState() == XmppConnection.XmppConnectionState.CONNECTED) {
                    AppSession.logger.severe("Already connected, calling disconnect...");
                    appSession.disconnect();
                }

                appSession.startInitialConnection();
            }

            @Override
            public void onSoftOfflineModeEnd() {
                forEachSession(ReceiverEvent.END_SOFT_OFFLINE_MODE);
            }
        };
        // while listeners are being notified, the new listener is kept as pending
        SafeListener modeListener = offlineModeManager.modeListener;
        if (modeListener.notifying) {
            modeListener.pendingListener = offlineModeListener;
        } else {
            modeListener.listener = offlineModeListener;
        }

        // settings is static, so each new ParentStation replaces the single video quality listener
        // left by the previous one.
        VideoQualitySettings videoQualitySettings = settings.videoQualitySettings;
        VideoQualityChangeListener videoQualityChangeListener = new VideoQualityChangeListener(this);
        SafeListener videoQualityListeners = videoQualitySettings.listeners;
        if (videoQualityListeners.notifying) {
            videoQualityListeners.pendingListener = videoQualityChangeListener;
        } else {
            videoQualityListeners.listener = videoQualityChangeListener;
        }
    }

    public boolean allSessionsConnected() {
        // Also true with no sessions, since allMatch on an empty stream returns true.
        return getSessions().stream().allMatch(ActiveSessionPredicate.INSTANCE);
    }

    @Nullable
    public ParentToBabySession getFirstSession() {
        if (getSessions().size() > 0) {
            return getSessions().get(0);
        } else {
            return null;
        }
    }

    @Override
    public void removeSession(ParentToBabySession session) {
        // Marked OFFLINE before removal, so the removed session object ends up OFFLINE.
        session.connectionState = AbstractConnectedSession.ConnectionState.OFFLINE;
        super.removeSession(session);
    }

    /**
     * Needed when settings forbid offline mode or any session is not active. With no sessions only
     * the setting decides.
     */
    public boolean isOfflineModeNeeded() {
        return !settings.isOfflineModeAllowed() || !allSessionsConnected();
    }

    @Override
    public void onSessionsChanged(List<ParentToBabySession> sessions) {
        // Presence follows session count: RECEIVER with none, RECEIVER_CONNECTED with one or more.
        // It is set only when it differs, avoiding repeated presence updates.
        if (sessions.isEmpty()) {
            //no session
            XmppClient xmppClient = AppSession.getInstance().xmppClient;
            if (xmppClient.presence.status != PresenceStatus.RECEIVER) {
                xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER, null));
            }
            // Sent on every change to an empty list, even when presence was already RECEIVER.
            AppSession.getInstance().serviceManagerListeners.dispatch(ReceiverEvent.NO_SESSIONS, false);

        } else {
            //else -> at least one session
            XmppClient xmppClient = AppSession.getInstance().xmppClient;
            if (xmppClient.presence.status != PresenceStatus.RECEIVER_CONNECTED) {
                xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
            }
        }
    }

    @Override
    public void release() {
        super.release();
        AudioManager.getInstance().listeners.remove(audioListener);
        AppFocus.getInstance().listeners.remove(focusListener);
        focusListener = null;

        offlineModeManager.release();
        settings.store.release();
    }
}
