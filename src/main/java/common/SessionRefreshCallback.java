package common;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseSessionRefreshCallback;
import com.eldalix.ttm.backend.common.core.utils.JSONHelper;

import javax.annotation.Nonnull;

import org.json.JSONException;

/**
 * The server's answer to ParseCurrentUser.refreshSession (GET /users/me with the token): a valid
 * token becomes the user's session, with the user the server sent, and is kept for the next start;
 * the callback hears the user, or the error and whether the session was invalid.
 */
public final class SessionRefreshCallback implements CallbackWithHttpResponse {
    public final ParseCurrentUser user;
    public final IParseSessionRefreshCallback callback;
    public final String sessionToken;

    public SessionRefreshCallback(ParseCurrentUser user, IParseSessionRefreshCallback callback, String sessionToken) {
        this.user = user;
        this.callback = callback;
        this.sessionToken = sessionToken;
    }

    @Override
    public void onResponse(@Nonnull HttpResponse response) {
        ParseException exception = user.checkResponseException(response);
        if (exception != null) {
            callback.onRefreshed(null, exception.isInvalidSession(), exception);
            return;
        }
        try {
            user.data = JSONHelper.toMap(response.parseJson());
            user.sessionToken = sessionToken;
            ParseCurrentUser.sessionValidated = true;
            user.persistSession();
            callback.onRefreshed(user, false, null);
        } catch (JSONException e) {
            callback.onRefreshed(null, false, new ParseException(1, "Invalid user: " + e));
        }
    }
}
