/*
 * Holds the one OkHttpClient the app's HTTP calls share, built on first access to the object. It
 * sets 15 s connect and read timeouts and a 30 s ping interval, and adds a User-Agent interceptor.
 * HttpImplementation uses this client as its default and derives per-timeout copies from it.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import android.content.pm.PackageManager
import android.os.Build
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal object OkHttpSingleton {
    /**
     * The User-Agent is computed once, when the interceptor is built, so a later locale change is
     * not reflected. The version falls back to "Unknown" if the package lookup fails.
     */
    class UserAgentInterceptor() : Interceptor {
        private val userAgent: String

        init {
            val app = Core.app
            val version = try {
                Core.app.version
            } catch (e: PackageManager.NameNotFoundException) {
                "Unknown"
            }
            val osVersion = Build.VERSION.RELEASE
            val brand = Build.BRAND
            val model = Build.MODEL
            val locale = Locale.getDefault().language
            val okHttpVersion = "okhttp/4.10.0"
            userAgent =
                "${app.packageName}/$version (Android/$osVersion; $brand/$model; $locale) $okHttpVersion"
        }

        /**
         * header() replaces any User-Agent already on the request, including one supplied in
         * HttpRequest headers.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest: Request = chain.request()
            val requestWithUserAgent: Request = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build()
            return chain.proceed(requestWithUserAgent)
        }
    }

    val client: OkHttpClient = OkHttpClient.Builder()
        .apply {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(15, TimeUnit.SECONDS)
            pingInterval(30, TimeUnit.SECONDS)
            addInterceptor(UserAgentInterceptor())
        }
        .build()
}
