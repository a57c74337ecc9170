package handlers;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseInstallation;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseObjectOperationCallback;

/**
 * The server's answer to the save of the current user or the installation (owner): once saved,
 * the user's session or the installation is kept for the next start too, then the caller hears it.
 */
public final class ObjectSaveCallback implements IParseObjectOperationCallback {
    public final ParseObject owner;
    public final IParseObjectOperationCallback callback;

    public ObjectSaveCallback(ParseObject owner, IParseObjectOperationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onComplete(ParseObject object, ParseException exception) {
        if (exception == null) {
            if (owner instanceof ParseCurrentUser) {
                ((ParseCurrentUser) owner).persistSession();
            } else {
                ((ParseInstallation) owner).saveInstallation();
            }
        }
        callback.onComplete(object, exception);
    }
}
