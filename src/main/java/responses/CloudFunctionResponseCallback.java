package responses;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback;

import javax.annotation.Nonnull;

/**
 * The answer to a Parse cloud function call: the body goes to the callback only when the server
 * reported no error; a failure is logged with the function's name.
 */
public final class CloudFunctionResponseCallback implements CallbackWithHttpResponse {
    public final String name;
    public final IParseFunctionCallback callback;

    public CloudFunctionResponseCallback(String name, IParseFunctionCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onResponse(@Nonnull HttpResponse response) {
        ParseException exception = ParseCurrentUser.instance.checkResponseException(response);
        if (exception != null) {
            ParseCloud.logger.warning("Cloud function " + name + " failed: " + exception.getCode() + " " + exception.getMessage());
        }
        callback.done(exception == null ? response.parseJson() : null, exception);
    }
}
