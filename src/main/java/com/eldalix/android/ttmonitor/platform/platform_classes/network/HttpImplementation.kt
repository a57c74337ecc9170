/*
 * Implements the backend IHttpClient with OkHttp. Each call turns an HttpRequest into an OkHttp
 * Request and picks a client through clientFor: either the shared client or a copy with
 * per-request timeouts. The call is enqueued through Firebase Performance's wrapper, and the
 * result comes back through CallbackWithHttpResponse. A transport failure (IOException) gives an
 * ERROR_RESPONSE with no code. Any HTTP reply, 4xx and 5xx included, gives a NORMAL_RESPONSE
 * carrying the status code. Uploads fill only text, downloads fill only bytes, and generic
 * requests fill both.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.network.http.CallbackWithHttpResponse
import com.eldalix.ttm.backend.common.core.network.http.HttpRequest
import com.eldalix.ttm.backend.common.core.network.http.HttpResponse
import com.eldalix.ttm.backend.common.core.network.http.HttpResponseType
import com.eldalix.ttm.backend.common.core.network.http.IHttpClient
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class HttpImplementation : IHttpClient {
    companion object {
        /**
         * Read once, when the companion object is first loaded; later changes to the build config
         * are not seen.
         */
        val debugLogging = Core.buildConfig.isDebug

        /**
         * The body decides where parameters go. With a body the URL is used as given and
         * parameters are dropped. Without one, each parameter becomes a query parameter, so a GET
         * to ".../items" with {page=2} becomes ".../items?page=2".
         */
        fun buildRequest(request: HttpRequest): okhttp3.Request {
            val method = request.method
            var headers: Map<String, String>? = request.headers
            val parameters = request.parameters
            val body = request.body

            // Every body is labelled as UTF-8 JSON, whatever it contains.
            val requestBody = if (body != null) {
                val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

                body.toRequestBody(mediaType)
            } else {
                // POST without a body gets an empty JSON body
                val requiresEmptyBody = method == "POST"
                // OkHttp's method() rejects a null body for POST, so an empty one is supplied. GET
                // must get null, because OkHttp rejects any body there.
                if (requiresEmptyBody) {
                    val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

                    "".toRequestBody(mediaType)
                } else {
                    null
                }
            }

            val url = if (body != null) {
                request.url
            } else {
                val httpUrlBuilder = request.url.toHttpUrlOrNull()?.newBuilder()

                // addQueryParameter percent-encodes both key and value, so parameters need no
                // escaping beforehand.
                parameters.entries.forEach {
                    httpUrlBuilder?.addQueryParameter(it.key, it.value)
                }

                httpUrlBuilder?.build().toString()
            }

            // Missing headers are reported to Crashlytics as a non-fatal, with method, parameters
            // and URL for context. They are then replaced by an empty map so the request still
            // goes out.
            if (headers == null) {
                var logString = ""
                logString += "headers = null"
                logString += ", " + "method = " + method
                logString += ", " + "parameters = " + parameters
                logString += ", " + "url = " + url.toString()

                CrashlyticsLogger.log(logString)
                CrashlyticsLogger.logException(IllegalArgumentException("Headers cannot be null"))

                headers = mapOf() // empty headers
            } else {
                // Entries with a null key or value are only logged; none are removed before
                // toHeaders.
                headers.entries.forEach {
                    val key = it.key
                    val value = it.value

                    if (key == null || value == null) {
                        CrashlyticsLogger.log("header has wrong value, key=$key, value=$value")
                    }
                }
            }

            return Request.Builder()
                .url(url)
                .headers(headers.toHeaders())
                .method(method, requestBody)
                .build()
        }
    }

    /**
     * All instances share the singleton client, and with it one connection pool and the User-Agent
     * interceptor.
     */
    private val client: OkHttpClient = OkHttpSingleton.client

    /**
     * In debug builds, the java.util.logging level of OkHttp's logger is raised to FINE for the
     * whole process.
     */
    init {
        // Enable debug logging
        if (debugLogging) Logger.getLogger(OkHttpClient::class.java.name).level = Level.FINE
    }

    /**
     * Builds its request itself rather than through buildRequest. Parameters are ignored, headers
     * get no null handling, and the raw bytes are sent labelled text/plain.
     */
    override fun httpUploadFileAsync(
        request: HttpRequest,
        data: ByteArray,
        callback: CallbackWithHttpResponse?
    ) {
        val method = request.method
        val headers = request.headers
        val mediaType = "text/plain; charset=utf-8".toMediaTypeOrNull()

        val requestBody = data.toRequestBody(mediaType)
        val okRequest = okhttp3.Request.Builder()
            .url(request.url)
            .headers(headers.toHeaders())
            .method(method, requestBody)
            .build()
        val client = clientFor(request)

        // Going through FirebasePerfOkHttpClient records the call as a performance trace; the
        // callback then runs on an OkHttp background thread.
        FirebasePerfOkHttpClient.enqueue(client.newCall(okRequest), object : HttpRequest(), okhttp3.Callback {
            // Only transport errors land here. The response has no code or text, so callers tell
            // it apart from an HTTP error by its type.
            override fun onFailure(call: Call, e: IOException) {
                okRequest.toString()
                e.toString()

                val response = HttpResponse()
                response.type = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            // HTTP error statuses also arrive here and are marked NORMAL_RESPONSE, so callers must
            // check code.
            override fun onResponse(call: Call, response: okhttp3.Response) {
                val newResponse = HttpResponse().also {
                    it.code = response.code

                    // string() reads the whole body into memory, and close() then releases the
                    // connection for reuse.
                    it.text = response.body?.string()
                    response.body?.close()

                    it.type = HttpResponseType.NORMAL_RESPONSE
                }

                callback?.onResponse(newResponse)
            }
        })
    }

    /**
     * Uses buildRequest like httpRequestAsync, but only bytes is filled; text stays unset.
     */
    override fun httpDownloadFileAsync(request: HttpRequest, callback: CallbackWithHttpResponse?) {
        val okRequest = buildRequest(request)
        val client = clientFor(request)

        FirebasePerfOkHttpClient.enqueue(client.newCall(okRequest), object : HttpRequest(), okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                okRequest.toString()
                e.toString()

                val response = HttpResponse()
                response.type = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                val newResponse = HttpResponse().also {
                    it.code = response.code

                    it.type = HttpResponseType.NORMAL_RESPONSE
                    it.bytes = response.body?.bytes()
                    response.body?.close()
                }

                callback?.onResponse(newResponse)
            }
        })
    }

    /**
     * Fills both bytes and text from one read of the body, since the body can only be consumed
     * once.
     */
    override fun httpRequestAsync(request: HttpRequest, callback: CallbackWithHttpResponse?) {
        val okRequest = buildRequest(request)
        val client = clientFor(request)


        FirebasePerfOkHttpClient.enqueue(client.newCall(okRequest), object : HttpRequest(), okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                okRequest.toString()
                e.toString()

                val response = HttpResponse()
                response.type = HttpResponseType.ERROR_RESPONSE
                callback?.onResponse(response)
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // Convert the OkHttp response to an HttpResponse
                val newResponse = HttpResponse().also {
                    it.code = response.code

                    // The body is kept as bytes too: a file fetched this way (a Parse file) is binary.
                    it.bytes = response.body?.bytes()
                    // Decodes as UTF-8 regardless of any charset in the response's Content-Type.
                    it.text = it.bytes?.let { bytes -> String(bytes, Charsets.UTF_8) }
                    response.body?.close()
                }

                callback?.onResponse(newResponse)
            }
        })
    }

    /**
     * Not blocking: it delegates to httpRequestAsync and returns before the response arrives.
     */
    override fun httpRequest(request: HttpRequest, callback: CallbackWithHttpResponse?) {
        httpRequestAsync(request, callback)
    }

    /**
     * A positive timeout, in milliseconds, yields a derived client whose connect and read timeouts
     * both use it. The derived client still shares the singleton's pool and dispatcher. A timeout
     * of 5000 gives 5 s each instead of 15 s. A null, zero or negative timeout keeps the shared
     * client.
     */
    private fun clientFor(request: HttpRequest): OkHttpClient {
        val timeout = request.timeout
        return if (timeout != null && timeout > 0) {
            client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
        } else {
            client
        }
    }
}
