/*
 * Runs the backend's HTTP requests on OkHttp. Each method turns an HttpRequest into an OkHttp
 * Request, runs it asynchronously on the client shared through OkHttpSingleton, and maps the
 * outcome to a new HttpResponse for the optional callback. Transport failures become
 * ERROR_RESPONSE with no status or body. Completed exchanges carry the status code plus either the
 * body text or raw bytes, whatever the status. httpRequestAsync builds bodiless or JSON requests
 * through buildRequest and sends any byte payload to httpUploadFileAsync instead. Callbacks arrive
 * on OkHttp's background threads, not on the caller's thread.
 */
package com.eldalix.android.ttmonitor.core.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.core.network.http.CallbackWithHttpResponse
import com.eldalix.ttm.backend.core.network.http.HttpRequest
import com.eldalix.ttm.backend.core.network.http.HttpResponse
import com.eldalix.ttm.backend.core.network.http.HttpResponseType
import com.eldalix.ttm.backend.core.network.http.IHttpClient
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class HttpImplementation : IHttpClient {

    /**
     * One client object, and so one connection pool, one set of timeouts and one User-Agent
     * interceptor, shared with every other user of OkHttpSingleton.
     */
    val client: OkHttpClient = OkHttpSingleton.client

    /**
     * Sends data as the body under any method, labelled text/plain, to the URL exactly as given;
     * httpRequest.parameters and httpRequest.body are not used on this path.
     */
    override fun httpUploadFileAsync(httpRequest: HttpRequest, data: ByteArray, callback: CallbackWithHttpResponse?) {
        val method = httpRequest.method
        var url = httpRequest.url
        val headers = httpRequest.headers

        val body = data.toRequestBody("text/plain; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(url)
            .headers(headers.toHeaders())
            .method(method, body)
            .build()

        val call = client.newCall(request)
        // Enqueuing through the Firebase Performance wrapper lets the call be measured; the
        // callback is still invoked as with a plain enqueue.
        FirebasePerfOkHttpClient.enqueue(call, object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                // failure description, not logged anywhere
                "Failure [${request.hashCode()}] on $request, error = $e"

                // A failed exchange (no connection, timeout, cancellation) leaves statusCode and
                // body unset, so callers must check responseType first.
                val simpleHttpResponse = HttpResponse()
                simpleHttpResponse.responseType = HttpResponseType.ERROR_RESPONSE

                callback?.onResponse(simpleHttpResponse)
            }

            override fun onResponse(call: Call, response: Response) {
                val simpleHttpResponse = HttpResponse()
                simpleHttpResponse.statusCode = response.code
                // string() reads the whole body into memory once, decoding with the Content-Type
                // charset or UTF-8; a body cannot be read a second time.
                simpleHttpResponse.body = response.body?.string()
                response.body?.close()
                simpleHttpResponse.responseType = HttpResponseType.NORMAL_RESPONSE

                callback?.onResponse(simpleHttpResponse)
            }
        })
    }

    override fun httpRequestAsync(httpRequest: HttpRequest, data: ByteArray?, callback: CallbackWithHttpResponse?) {
        // Any non-null data, even an empty array, takes the upload path; only null data goes
        // through buildRequest.
        if (data == null) {
            val request = buildRequest(httpRequest)
            val call = client.newCall(request)
            FirebasePerfOkHttpClient.enqueue(call, object: Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // failure description, not logged anywhere
                    "Failure [${request.hashCode()}] on $request, error = $e"

                    val simpleHttpResponse = HttpResponse()
                    simpleHttpResponse.responseType = HttpResponseType.ERROR_RESPONSE

                    callback?.onResponse(simpleHttpResponse)
                }

                override fun onResponse(call: Call, response: Response) {
                    val simpleHttpResponse = HttpResponse()
                    simpleHttpResponse.statusCode = response.code
                    simpleHttpResponse.body = response.body?.string()
                    response.body?.close()

                    callback?.onResponse(simpleHttpResponse)
                }
            })
        } else {
            httpUploadFileAsync(httpRequest, data, callback)
        }
    }

    /**
     * Same flow as the other requests, but the body is kept as raw bytes for binary content
     * instead of being decoded to text.
     */
    override fun httpDownloadFileAsync(httpRequest: HttpRequest, callback: CallbackWithHttpResponse?) {
        val request = buildRequest(httpRequest)
        val call = client.newCall(request)
        FirebasePerfOkHttpClient.enqueue(call, object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                // failure description, not logged anywhere
                "Failure [${request.hashCode()}] on $request, error = $e"

                val simpleHttpResponse = HttpResponse()
                simpleHttpResponse.responseType = HttpResponseType.ERROR_RESPONSE

                callback?.onResponse(simpleHttpResponse)
            }

            override fun onResponse(call: Call, response: Response) {
                val simpleHttpResponse = HttpResponse()
                simpleHttpResponse.statusCode = response.code
                simpleHttpResponse.responseType = HttpResponseType.NORMAL_RESPONSE
                // bytes() buffers the entire download in memory before the callback runs.
                simpleHttpResponse.rawBytes = response.body?.bytes()
                response.body?.close()

                callback?.onResponse(simpleHttpResponse)
            }
        })
    }

    /**
     * Maps an HttpRequest to an OkHttp Request: a JSON body if one is set, otherwise the
     * parameters go into the query string.
     */
    fun buildRequest(httpRequest: HttpRequest): Request {
        val method = httpRequest.method
        var headers = httpRequest.headers
        val parameters = httpRequest.parameters
        val jsonBody = httpRequest.body

        val body: RequestBody? = if (jsonBody != null) {
            jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        } else if (method == "POST") {
            "".toRequestBody("application/json; charset=utf-8".toMediaType())
        } else {
            null
        }

        val url = if (jsonBody != null) {
            httpRequest.url
        } else {
            // toHttpUrl accepts only absolute http or https URLs and throws
            // IllegalArgumentException otherwise.
            val httpUrl: HttpUrl? = try {
                httpRequest.url.toHttpUrl()
            } catch (e: IllegalArgumentException) {
                null
            }

            val httpUrlBuilder: HttpUrl.Builder? = httpUrl?.newBuilder()

            for ((key, value) in parameters) {
                httpUrlBuilder?.addQueryParameter(key, value)
            }

            httpUrlBuilder?.build().toString()
        }

        // Null headers are reported to Crashlytics as a non-fatal exception with the request
        // details; the request then goes out with no extra headers instead of failing.
        if (headers == null) {
            val crashLoggerMessage = "headers = $headers, method = $method, parameters = $parameters, url = $url"
            val ex = IllegalArgumentException("Headers cannot be null")
            CrashlyticsLogger.log(crashLoggerMessage)
            CrashlyticsLogger.logException(ex)
            headers = mapOf()
        }

        return Request.Builder()
            .url(url)
            .headers(headers.toHeaders())
            .method(method, body)
            .build()
    }
}
