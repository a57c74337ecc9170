package com.eldalix.android.ttmonitor.core.backgroundmode

import android.os.Handler
import android.os.Looper
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.ttm.backend.core.system.SystemBackgroundTaskRequest

class AndroidSystemBackgroundTask : SystemBackgroundTaskRequest.SystemBackgroundTaskRequestPlatformInbound {

    var callback: SystemBackgroundTaskRequest.SystemBackgroundTaskCallback? = null
    private val handler = Handler(Looper.getMainLooper())

    override fun registerExpirationCallback(callback: SystemBackgroundTaskRequest.SystemBackgroundTaskCallback) {
        this.callback = callback
        val manager = MyApp.getBackgroundTaskManager()
        // The manager's task list is shared between callers, so every add and remove locks on the
        // manager itself.
        synchronized(manager) {
            manager.tasks.add(this)
        }
        // Registering again restarts the 30-second timeout instead of scheduling a second one.
        handler.removeCallbacksAndMessages(null)
        // Report expiration after 30 seconds unless the task is finished first
        handler.postDelayed({ this.callback?.onExpired() }, 30000)
    }

    override fun finishTask() {
        // Cancel the pending timeout first so onExpired is not reported after the task has
        // finished.
        handler.removeCallbacksAndMessages(null)
        val manager = MyApp.getBackgroundTaskManager()
        synchronized(manager) {
            manager.tasks.remove(this)
        }
    }
}
