package responsehandlers;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseObject;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFileUploadCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseObjectOperationCallback;
import com.eldalix.ttm.backend.common.core.network.parseapi.datetypes.ParseFile;

import java.util.Iterator;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * The answer to a Parse save. For a ParseObject the fields the server set (e.g. objectId and
 * createdAt) are put into its data; for an uploaded ParseFile the server's name and url are kept
 * and it is no longer dirty. Then the callback hears the outcome.
 */
public final class ParseSaveCallback implements CallbackWithHttpResponse {
    public final ParseObject object;
    public final IParseObjectOperationCallback objectCallback;
    public final ParseFile file;
    public final IParseFileUploadCallback fileCallback;

    public ParseSaveCallback(ParseObject object, IParseObjectOperationCallback callback) {
        this.object = object;
        this.objectCallback = callback;
        this.file = null;
        this.fileCallback = null;
    }

    public ParseSaveCallback(ParseFile file, IParseFileUploadCallback callback) {
        this.object = null;
        this.objectCallback = null;
        this.file = file;
        this.fileCallback = callback;
    }

    @Override
    public void onResponse(@Nonnull HttpResponse response) {
        ParseException exception = ParseCurrentUser.instance.checkResponseException(response);
        JSONObject json = exception == null ? response.parseJson() : null;
        if (file != null) {
            if (json != null) {
                file.name = json.optString("name");
                file.url = json.optString("url");
                file.dirty = false;
            }
            fileCallback.onComplete(file, exception);
            return;
        }
        if (json != null) {
            Iterator<String> savedKeys = json.keys();
            while (savedKeys.hasNext()) {
                String key = savedKeys.next();
                object.data.put(key, json.opt(key));
            }
        }
        objectCallback.onComplete(object, exception);
    }
}
