/*
 * Holds the cloud account state that the current Parse user forms. One shared instance, returned
 * only while a current user is saved, answers whether there is an email, a premium subscription or
 * a free plan by reading user fields and the stored subscription row. A one-time-password login
 * goes through a cloud function, and handleLogInResult turns its answer into a refreshed session,
 * a sync of the items the server asks for, and a notice to the static listeners. The instance
 * registers on the shared event bus and for app focus when built, and release undoes both.
 * premiumCache is shared with the sync provider, which clears it after storing a new subscription.
 */
package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration;
import com.eldalix.ttm.backend.common.dao.UserSubscriptionDao;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItem;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncItemRequest;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration;
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.common.comm.MonitorComm;
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseApiRequest;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.common.core.utils.MapCompat;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;
import com.eldalix.ttm.backend.common.database.model.BaseDbUserSubscription;
import com.eldalix.ttm.backend.common.database.model.DbUserSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAccount implements ManualRelease {

    static {
        TMLog.getLogger(CloudAccount.class, LogLevel.info.level);
    }

    /**
     * Shared with the sync provider. isPremium reuses only a cached true and recomputes a cached
     * false on every call, while null forces a fresh read after a new subscription is stored.
     */
    public static Boolean premiumCache = null;

    // region Multicast
    public static final MulticastListener<CloudAccountListener> listeners = new MulticastListener<CloudAccountListener>();
    // endregion

    public final EventBus eventBus = MonitorComm.eventBus;
    // Back in the foreground, listeners hear of the account again so they show its current state.
    public AppFocus.FocusStateListener focusListener = state -> {
        // Passes false, so listeners are only told to update and no sync request goes to the
        // server.
        if (state == AppFocus.State.FOREGROUND) {
            synchronizeCloudAccount(false);
        }
    };

    /**
     * Turns a login cloud-function answer into a result for loginCompletion. refreshCompletion
     * runs only on the successful path, after listeners hear onAccountChanged.
     */
    public static void handleLogInResult(JSONObject parseResponse, ParseException e, CloudAccountLogInCallback loginCompletion, @Nullable SimpleCallback refreshCompletion, boolean forceSync) {
        CloudAccountLogInError loginError = null;

        if (e != null) {
            // Error code 101 maps to a wrong email or password; any other code is a generic login
            // failure.
            if (e.getCode() == 101) {
                loginError = CloudAccountLogInError.invalidEmailOrPassword;
            } else {
                loginError = CloudAccountLogInError.logInFailed;
            }

            loginCompletion.onLogInResult(loginError);
        } else {
            try {
                // A missing "result" object or session token throws here and is reported as
                // logInFailed by the catch below.
                CloudAccountAuthenticationResult authenticationResult = new CloudAccountAuthenticationResult(parseResponse.getJSONObject("result"));

                // The new session is loaded, then the items the server asks for (all of them when
                // forceSync) are synced before the login is reported as done.
                ParseCurrentUser.instance.refreshSession(authenticationResult.sessionToken, (user, invalidated, refreshError) -> {
                    // A failed session refresh ends the login: nothing is synced and
                    // refreshCompletion is not called.
                    if (refreshError != null) {
                        loginCompletion.onLogInResult(CloudAccountLogInError.logInFailed);
                        return;
                    }
                    ArrayList<CloudAccountSyncItem> syncItems = new ArrayList<>();
                    // With forceSync every configured item is synced; otherwise only the items the
                    // server named. Only the items are passed on, not the data the requests carry.
                    for (CloudAccountSyncItemRequest syncRequest : authenticationResult.buildSyncRequests(forceSync)) {
                        syncItems.add(syncRequest.item);
                    }
                    // The sync error is not checked: once syncing ends, the login is reported as
                    // successful either way.
                    CloudAccountSyncManager.instance.syncItems(syncItems, syncError -> {
                        listeners.dispatch(CloudAccountListener::onAccountChanged);
                        loginCompletion.onLogInResult(null);
                        if (refreshCompletion != null) {
                            refreshCompletion.onDone();
                        }
                    });
                });
            } catch (Exception exception) {
                loginCompletion.onLogInResult(CloudAccountLogInError.logInFailed);
            }
        }
    }

    @Nullable
    public static CloudAccount getCurrentAccount() {
        ParseCurrentUser currentUser = ParseCurrentUser.instance;
        // The account exists only when the current user was saved and is still stored
        boolean isCurrentSaved = currentUser.userDefaults.getBoolean("currentUserSaved") && currentUser.keychain.get("currentUser") != null;
        // Only ever the single INSTANCE, so every caller shares one object and its state.
        return isCurrentSaved ? INSTANCE : null;
    }

    // region Static public interface

    public static final CloudAccount INSTANCE = new CloudAccount();

    /**
     * Unlike getCurrentAccount, this returns the instance even when no user is saved.
     */
    public static CloudAccount getInstance() {
        return INSTANCE;
    }

    public static boolean hasCurrentUser() {
        return getCurrentAccount() != null;
    }

    /**
     * Logged in with a family account: the current account has an email (an anonymous one has not).
     */
    public static boolean isLoggedIn() {
        return hasCurrentEmail();
    }

    public static boolean hasCurrentEmail() {
        CloudAccount currentAccount = getCurrentAccount();
        if (currentAccount != null) {
            return currentAccount.hasEmail();
        }
        return false;
    }

    /**
     * False without a current account; otherwise the instance's isPremium decides, cache included.
     */
    public static boolean isCurrentPremium() {
        CloudAccount currentAccount = getCurrentAccount();

        if (currentAccount != null) {
            return currentAccount.isPremium();
        }

        return false;
    }

    /**
     * Whether a family account is signed in: the current account has an email.
     */
    public static boolean isSignedIn() {
        return hasCurrentEmail();
    }

    /**
     * Whether the cloud account can be used: a current user is saved.
     */
    public static boolean isEnabled() {
        return hasCurrentUser();
    }

    /**
     * Whether the current account's subscription has been synced down to this device (a row is
     * stored, whatever its expiration date).
     */
    public static boolean isPurchaseSynced() {
        CloudAccount currentAccount = getCurrentAccount();
        return currentAccount != null && currentAccount.getSubscription() != null;
    }

    /** A restricted account runs with the free plan's limits: the current account is freemium. */
    public static boolean isRestricted() {
        return isCurrentFreemium();
    }

    /** Whether the current account runs on the free plan (as the screens ask). */
    public static boolean isFreemium() {
        return isCurrentFreemium();
    }

    public static boolean isCurrentFreemium () {
        CloudAccount currentAccount = getCurrentAccount();
        // Freemium means not premium and freemium enabled in configuration (see getAccountType).
        // With no account the answer is false.
        return currentAccount != null && currentAccount.getAccountType() == CloudAccountType.FREEMIUM;
    }

    public static void logInWithOtp(final String authId, final String otp, final ErrorCallback errorCallback, @Nullable final SimpleCallback loggedInCallback) {
        // The request carries the XMPP login's username together with the auth id and the one-time
        // password.
        final HashMap<String, Object> dataDict = new HashMap<>();
        dataDict.put("xmppLogin", XmppLoginManager.getInstance().getUsername());
        dataDict.put("authId", authId);

        dataDict.put("otp", otp);

        // The answer is read like a login: errorCallback hears how it ended (null when logged in),
        // and loggedInCallback, if given, runs once the session is loaded and every item synced.
        ParseCloud.callFunction("logInWithOtp", dataDict, (result, e) -> handleLogInResult(result, e,
                loginError -> errorCallback.onError(loginError != null ? new Exception("logInWithOtp failed: " + loginError) : null),
                loggedInCallback, true), true);
    }

    public static void synchronizeCloudAccount(boolean useParse) {
        // Listeners are notified on every call, before any server work.
        listeners.dispatch(CloudAccountListener::onCloudAccountUpdated);

        if (useParse) {
            // Only the cloud account item is requested, and only when useParse is set. Both
            // callers in this class pass false.
            CloudAccountSyncManager.instance.sendSyncRequest(CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT);
        }
    }

    @ObjectiveCName("requestPasswordReset:completion:")
    public static void requestPasswordReset(@Nonnull String email, @Nullable CloudAccountResetPasswordCallback loginCompletion) {
        // Lowercased with the root locale before sending. A null email throws here.
        email = email.toLowerCase(Locale.ROOT);
        // The completion may be null. It hears failed when the request produced an error,
        // otherwise null.
        IParseFunctionCallback resetCallback = (result, e) -> {
            if (loginCompletion != null) {
                loginCompletion.onResetPasswordResult(e != null ? CloudAccountResetPasswordError.failed : null);
            }
        };
        HttpClient client = HttpClient.getInstance();
        ParseApiRequest request = new ParseApiRequest("/requestPasswordReset", "POST", true);
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.body = body;
        // The callback sees no result body, only the exception that checkResponseException derives
        // from the HTTP response, if there is one.
        client.send(request.toHttpRequest(), response -> resetCallback.done(null, ParseCurrentUser.instance.checkResponseException(response)));
    }

    public static void requestOtp(@Nonnull final OtpLoginDataCallback completion) {
        // Sends no parameters; the answer goes to CloudAccountParseCallback together with the
        // completion.
        ParseCloud.callFunction("generateOtp", null, new CloudAccountParseCallback(3, completion), true);
    }
    // endregion

    // region Constructors
    public final UserSubscriptionDao subscriptionDao = new UserSubscriptionDao();

    public CloudAccount() {
        // Registering lets the @Subscribe method below receive bus posts; release undoes both
        // registrations.
        eventBus.register(this);
        AppFocus.getInstance().addFocusStateListener(focusListener);
    }
    // endregion

    public DbUserSubscription getSubscription() {
        // Reads the stored subscription row through the DAO. It may be null when no row is stored,
        // and the callers check for that.
        return subscriptionDao.getUserSubscription();
    }

    public boolean isPremium() {
        // Example: an expiration one hour ahead gives true. That value is cached and then returned
        // without a database read, even after the hour passes, until premiumCache is set back to
        // null.
        if (premiumCache != null && premiumCache == true) {
            return premiumCache;
        }

        BaseDbUserSubscription subscription = getSubscription();

        Long expirationDate = null;

        if (subscription != null) {
            expirationDate = subscription.getExpirationDate();
        }

        boolean newPremiumState = false;

        // The expiration is in epoch milliseconds, as the sync provider stores it. A missing row
        // or date means not premium.
        boolean isValid = expirationDate != null && expirationDate > System.currentTimeMillis();

        if (isValid) {
            newPremiumState = true;
        }

        // Both outcomes are cached, but only true is read back above.
        premiumCache = newPremiumState;

        return newPremiumState;
    }

    @Subscribe
    public void cloudAccountUpdateRequest(final CloudAccountSynchronizedNotification notification) {
        synchronizeCloudAccount(false);
    }

    @Nullable
    public String getDisplayName() {
        // Prefers the email; without one it returns the family name, which can also be null.
        String email = getEmail();

        if (email != null) {
            return email;
        } else {
            return getFamilyName();
        }
    }

    /** The name the account is shown under (its email, else its family name). */
    @Nullable
    public String getAccountName() {
        return getDisplayName();
    }

    public CloudAccountType getAccountType() {
        // Order matters: premium wins over freemium, and TRIAL remains when freemium is off. The
        // premium check reads the current account, so with no saved user this gives FREEMIUM or
        // TRIAL.
        if (CloudAccount.isCurrentPremium()) {
            return CloudAccountType.PREMIUM;
        }

        if (CommonConfiguration.getInstance().freemiumEnabled) {
            return CloudAccountType.FREEMIUM;
        }

        return CloudAccountType.TRIAL;
    }

    @Nullable
    public String getEmail() {
        return (String) ParseCurrentUser.instance.data.get("email");
    }

    @Nullable
    public String getFamilyName() {
        return (String) ParseCurrentUser.instance.data.get("familyName");
    }

    public long getFreeTime() {
        // A missing key reads as 0. The value goes through its text, so an Integer 3600 and a
        // string "3600" both give 3600L.
        Object freeTimeValue = MapCompat.getOrDefault(ParseCurrentUser.instance.data, "freeTime", 0);
        return Long.parseLong(freeTimeValue.toString());
    }

    @Override
    public void release() {
        // Undoes both constructor registrations, so the instance stops hearing bus posts and focus
        // changes.
        eventBus.unregister(this);
        AppFocus.getInstance().removeFocusStateListener(focusListener);
    }

    public boolean hasEmail() {
        return getEmail() != null;
    }

    public String getSessionToken() {
        // Can be null; the sync provider treats null as having no session.
        return ParseCurrentUser.instance.sessionToken;
    }

    /**
     * The signed-in Parse user's object id.
     */
    public String getUserId() {
        return ParseCurrentUser.instance.getObjectId();
    }
}
