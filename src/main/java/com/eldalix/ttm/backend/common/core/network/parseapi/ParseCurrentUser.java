/*
 * Holds the logged-in user as a process-wide singleton. The constructor restores the session token
 * and user fields from the keychain, persistSession writes them back, and deleteSession wipes
 * both. checkResponseException logs the user out on invalid-session codes, and logout then
 * notifies invalidationListeners. refreshSession checks a token against "/users/me".
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseObjectOperationCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseSessionRefreshCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.originalParse.ParseACL;
import com.eldalix.ttm.backend.common.core.utils.JSONHelper;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener;

import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import common.SessionRefreshCallback;
import handlers.ObjectSaveCallback;
import notifiers.SessionInvalidationNotifier;

/**
 * Maintaining the session when user is logged in.
 * <p>
 * - Keep session id in keychain
 * - Keep user object in keychain
 */
public class ParseCurrentUser extends ParseUser implements ManualRelease {

    public final static LogLevel logLevel = LogLevel.fine;
    public static final Logger logger = TMLog.getLogger(ParseCurrentUser.class, logLevel.level);

    public static boolean sessionCheckPending = false;
    /**
     * Set once the server has confirmed the session token (a refresh), cleared with the session.
     */
    public static boolean sessionValidated = false;

    /**
     * Built during class initialization, so the keychain is read when the class is first used.
     */
    public static ParseCurrentUser instance = new ParseCurrentUser();
    public final UserDefaults userDefaults = UserDefaults.getInstance();
    public final IKeychain keychain = CommonPlatformClasses.getInstance().getKeychain();
    public String sessionToken;

    public final MulticastListener<SimpleCallback> sessionCallbacks;
    public final CurrentThreadListener<SessionInvalidationListener> invalidationListeners;
    /**
     * Set by deleteSession and cleared by persistSession; while it is set, checkResponseException
     * does not log out.
     */
    public boolean needsSave = false;

    public enum InitialSessionCheckResult {
        NO_SESSION,
        INVALID_SESSION,
        VALID_SESSION
    }

    public interface InitialSessionCheckCallback {
        void onResult(InitialSessionCheckResult result);
    }

    public ParseCurrentUser() {
        // A user kept in user defaults is moved into the keychain and its plain copy removed, so
        // later loads read only the keychain.
        if (userDefaults.contains("currentUser")) {
            keychain.put("currentUser", userDefaults.getString("currentUser"));

            userDefaults.setBoolean("currentUserSaved", true);
            userDefaults.remove("currentUser");
        }

        logger.info("keychain: " + keychain);

        // Needs both the saved flag and a keychain entry, the JSON with "sessionId" and
        // "userObject" that persistSession writes.
        if (userDefaults.getBoolean("currentUserSaved") && keychain.get("currentUser") != null) {
            try {
                JSONObject currentUser = new JSONObject(keychain.get("currentUser"));
                // If parsing fails after this line, sessionToken may already be set while data is
                // not.
                sessionToken = currentUser.getString("sessionId");
                data = JSONHelper.toMap(currentUser.getJSONObject("userObject"));

                // The default ACL is installed only when a stored user has been loaded.
                ParseACL.setDefaultACL(new ParseACL(), true);
            } catch (JSONException e) {
                logger.severe("JSON exception: " + e);
            }
        } else {
            logger.severe("NOT have current user");
        }
        sessionCallbacks = new MulticastListener<>();
        invalidationListeners = new CurrentThreadListener<>();
    }

    @Override
    public void save(final IParseObjectOperationCallback callback) {
        super.save(new ObjectSaveCallback(this, callback));
    }

    /**
     * Throws IllegalStateException when there is no token. It clears the keychain entry, saved
     * flag, token and fields but notifies no one; logout adds that step.
     */
    public void deleteSession() {
        Preconditions.checkState(sessionToken != null, "Should have session, when deleting");

        keychain.remove("currentUser");
        userDefaults.remove("currentUserSaved");
        sessionToken = null;
        sessionValidated = false;
        data.clear();

        needsSave = true;
    }


    public void logout() {
        deleteSession();

        invalidationListeners.notifyListeners(new SessionInvalidationNotifier(this));
    }

    @ObjectiveCName("refreshSession:callback:")
    public void refreshSession(@Nullable String sessionToken, @Nonnull IParseSessionRefreshCallback callback) {
        ParseApiRequest request = new ParseApiRequest("/users/me", "GET", true);
        request.request.headers.put("X-Parse-Session-Token", sessionToken);

        httpClient.send(request.toHttpRequest(), new SessionRefreshCallback(this, callback, sessionToken));
    }

    @Override
    public void release() {
        invalidationListeners.release();
        sessionCallbacks.release();
    }

    /**
     * Writes the token and encoded fields as one keychain entry in the format the constructor
     * reads. On a JSON error needsSave keeps its value.
     */
    public final void persistSession() {
        JSONObject object = new JSONObject();

        try {
            object.put("sessionId", sessionToken);
            object.put("userObject", ParseSingleton.getInstance().encoder.encode(data));

            keychain.put("currentUser", object.toString());
            userDefaults.setBoolean("currentUserSaved", true);

            needsSave = false;
        } catch (JSONException e) {
            logger.severe("JSON error " + e);
        }
    }

    /**
     * Returns the response's ParseException, which is null on 200 or 201. It also logs out the
     * shared instance on code 206 or 209 when that instance holds a token and is not pending save.
     * Example: a 209 with a stored token is reported to the crash logger, triggers logout, and is
     * still returned.
     */
    public ParseException checkResponseException(HttpResponse response) {
        ParseException pe = ParseException.fromResponse(response);
        if (pe != null && !instance.needsSave && instance.sessionToken != null) {
            if (pe.getCode() == 206 || pe.getCode() == 209) {
                CrashlyticsLogger.logException(pe);
                CrashlyticsLogger.log("ParseException code=" + pe.getCode() + ", " + pe.toString());
                instance.logout();
            }
        }
        return pe;
    }
}
