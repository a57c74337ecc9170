/*
 * Holds the single OkHttpClient used for the app's HTTP calls. It has 15-second connect and read
 * timeouts and an interceptor that stamps each request with a User-Agent string built once from
 * app and device details.
 */
package com.eldalix.android.ttmonitor.core.network

import android.content.pm.PackageManager
import android.os.Build
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object OkHttpSingleton {

    val client: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(15, TimeUnit.SECONDS)
        readTimeout(15, TimeUnit.SECONDS)
        addInterceptor(UserAgentInterceptor())
    }.build()

    class UserAgentInterceptor: Interceptor {

        // Built once per interceptor instance, so a later locale change is not reflected. Example:
        // app App, version 1.2, Android 13, brand B, model M, language en gives App/1.2
        // (Android/13; B/M; en) followed by the fixed okhttp tag.
        val userAgent: String = StringBuilder().apply {
            append(MyApp.getAppContext().getString(R.string.app_name))

            append('/')

            // Falls back to Unknown when the package manager cannot find this app's package.
            val versionName: String = try {
                val packageManager = MyApp.getAppContext().packageManager
                val packageInfo = packageManager.getPackageInfo(MyApp.getAppContext().packageName, 0)

                packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                "Unknown"
            }
            append(versionName)

            append(" (")

            append("Android/")
            append(Build.VERSION.RELEASE)
            append("; ")

            append(Build.BRAND)
            append('/')
            append(Build.MODEL)
            append("; ")

            append(Locale.getDefault().language)

            append(") ")

            append("okhttp/4.9.1")
        }.toString()

        override fun intercept(chain: Interceptor.Chain): Response {
            // header() replaces any User-Agent the caller set, including one passed in HttpRequest
            // headers.
            val newRequest = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()

            return chain.proceed(newRequest)
        }
    }
}
