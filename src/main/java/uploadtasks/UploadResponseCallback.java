package uploadtasks;

import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse;
import com.eldalix.ttm.backend.common.core.network.http.HttpClient;
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest;
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse;

import javax.annotation.Nonnull;

/**
 * Kind 0: the transport's answer to an upload goes to the HttpClient, which hands it to the
 * callback registered for the request.
 */
public final class UploadResponseCallback implements CallbackWithHttpResponse {
    public final HttpClient httpClient;
    public final HttpRequest request;
    public final int kind;

    public UploadResponseCallback(HttpClient httpClient, HttpRequest request, int kind) {
        this.httpClient = httpClient;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void onResponse(@Nonnull HttpResponse response) {
        httpClient.onResponse(request, response);
    }
}
