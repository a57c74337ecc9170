/*
 * Bridges backend background-task requests to an Android main-thread timer. Registering stores the
 * callback, adds the task to the shared manager's list and schedules an expiry call after 30
 * seconds. finishTask cancels the timer and removes the task. The manager object is the lock for
 * its list, and onBackgroundTimeout can trigger expiry directly.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.backgroundmode

import android.os.Handler
import android.os.Looper
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons
import com.eldalix.ttm.backend.common.core.system.SystemBackgroundTaskRequest

class AndroidSystemBackgroundTask : SystemBackgroundTaskRequest.SystemBackgroundTaskRequestPlatformInbound {

    var callback: SystemBackgroundTaskRequest.SystemBackgroundTaskCallback? = null
    /**
     * The handler is bound to the main looper, so the delayed expiry callback runs on the main
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun registerExpirationCallback(callback: SystemBackgroundTaskRequest.SystemBackgroundTaskCallback) {
        this.callback = callback
        val manager = Singletons.backgroundTaskManager
        synchronized(manager) {
            manager.tasks.add(this)
        }
        // Clearing earlier posts means a second registration restarts the 30-second window instead
        // of queuing two expiry calls.
        handler.removeCallbacksAndMessages(null)
        // Report expiration after 30 seconds unless the task is finished first
        handler.postDelayed({ this.callback?.onExpired() }, 30000)
    }

    /** The app stayed in the background too long: the task's time is up. */
    fun onBackgroundTimeout() {
        callback?.onExpired()
    }

    override fun finishTask() {
        // This drops the pending delayed expiry, but the stored callback stays set, so
        // onBackgroundTimeout can still fire it.
        handler.removeCallbacksAndMessages(null)
        val manager = Singletons.backgroundTaskManager
        synchronized(manager) {
            manager.tasks.remove(this)
        }
    }
}
