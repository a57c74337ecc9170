// Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry serves; written from the app's calls.
// It counts the bytes of response bodies on OkHttp and tells the listeners registered for the request's URL.
package me.jessyan.progressmanager;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.jessyan.progressmanager.body.ProgressInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, List<ProgressListener>> responseListeners = new ConcurrentHashMap<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** Adds the counting interceptor to the client being built. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(chain -> wrap(chain.proceed(chain.request())));
    }

    public void addResponseListener(String url, ProgressListener listener) {
        responseListeners.computeIfAbsent(url, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private Response wrap(Response response) {
        List<ProgressListener> listeners = responseListeners.get(response.request().url().toString());
        if (listeners == null || response.body() == null) {
            return response;
        }
        return response.newBuilder().body(new CountingBody(response.body(), listeners)).build();
    }

    private static final class CountingBody extends ResponseBody {
        private final ResponseBody body;
        private final List<ProgressListener> listeners;
        private final ProgressInfo info = new ProgressInfo(System.currentTimeMillis());
        private BufferedSource source;

        CountingBody(ResponseBody body, List<ProgressListener> listeners) {
            this.body = body;
            this.listeners = listeners;
            info.setContentLength(body.contentLength());
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read;
                        try {
                            read = super.read(sink, byteCount);
                        } catch (IOException e) {
                            for (ProgressListener listener : listeners) listener.onError(info.getId(), e);
                            throw e;
                        }
                        if (read != -1) {
                            info.setCurrentbytes(info.getCurrentbytes() + read);
                            for (ProgressListener listener : listeners) listener.onProgress(info);
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
