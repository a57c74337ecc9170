package com.eldalix.ttm.backend.monitors;

import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.utils.listeners.WeakMainThreadListener;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.common.tasks.xmpp.Roster;

import javax.annotation.Nonnull;


/**
 * Singleton class holding state of the app while it is running.
 */
public class MonitorsAppState {

    /**
     * Listeners are held weakly and dispatched on the main thread.
     */
    public final WeakMainThreadListener<AppStateListener> listeners = new WeakMainThreadListener<>();

    /**
     * Both fields read other singletons at construction, so the database and AppSession must be
     * usable before MonitorsAppState is first requested.
     */
    public final UserDefaults userDefaults = UserDefaults.getInstance();
    public final Roster roster = AppSession.getInstance().xmppClient.roster;

    public static MonitorsAppState instance;

    /**
     * Created lazily on first call; later calls return the same object.
     */
    @Nonnull
    public static MonitorsAppState getInstance() {
        if (instance == null) {
            synchronized (MonitorsAppState.class) {
                if (instance == null) {
                    instance = new MonitorsAppState();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call stores the flag and can notify listeners, and only if the activity log
     * was never opened.
     */
    public void markMonitoringFinished() {
        if (userDefaults.getBooleanOrDefault("user_did_finish_monitoring", false)) {
            return;
        }
        userDefaults.setBoolean("user_did_finish_monitoring", true);
        if (!hasOpenedActivityLog()) {
            listeners.notifyListeners(AppStateListener::onStateChanged, false);
        }
    }

    /**
     * True only for a premium account that has no email.
     */
    /**
     * The app state can be used once the session is connected (roster and account loaded).
     */
    public boolean isReady() {
        return AppSession.getInstance().isConnected();
    }

    public boolean hasActiveCloudAccount() {
        CloudAccount account = CloudAccount.getCurrentAccount();
        if (account == null) {
            // If no cloud account, no cloud actions can be done anyway.
            return false;
        }
        return account.isPremium() && !account.hasEmail();
    }

    /**
     * With no account the prompt is shown. With an account it is shown only if the roster has no
     * devices, initial pairing was never done and the account has no email.
     */
    public boolean shouldShowPairingPrompt() {
        CloudAccount account = CloudAccount.getCurrentAccount();
        if (account == null) {
            // If no cloud account, no cloud actions can be done anyway.
            return true;
        }

        boolean shouldShow = roster.devices.size() == 0 && !roster.userDefaults.getBoolean("Roster.initialPairingDone");
        if (account.hasEmail()) {
            shouldShow = false;
        }
        return shouldShow;
    }

    public final boolean hasOpenedActivityLog() {
        return userDefaults.getBooleanOrDefault("user_did_open_activity_log", false);
    }
}
