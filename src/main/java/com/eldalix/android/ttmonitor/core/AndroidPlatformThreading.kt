/*
 * Runs a Runnable on the Android main thread. A call made on the main thread runs it at once; a
 * call from any other thread posts it to a main-Looper Handler, where it runs later in post order.
 */
package com.eldalix.android.ttmonitor.core

import android.os.Build
import android.os.Handler
import android.os.Looper

import com.eldalix.ttm.backend.common.core.system.PlatformThreading

class AndroidPlatformThreading : PlatformThreading() {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    override fun enqueue(codeToRun: Runnable) {
        // Looper.isCurrentThread exists only from API 23, so older versions compare thread
        // objects.
        val isOnMainThread = if (Build.VERSION.SDK_INT >= 23) {
            Looper.getMainLooper().isCurrentThread
        } else {
            Thread.currentThread() === Looper.getMainLooper().thread
        }
        if (isOnMainThread) {
            codeToRun.run()
        } else {
            mainHandler.post(codeToRun)
        }
    }
}
