/*
 * Holds background tasks that time out 30 s after the app leaves the foreground, unless backend
 * services are running. Process lifecycle events and service start/stop both call setTasksPaused.
 * Pausing clears each task's handler, and unpausing re-arms the timeout. While services run,
 * inBackground stops onStop from re-arming.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.eldalix.android.ttmonitor.platform.platform_classes.backgroundmode.AndroidSystemBackgroundTask
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.common.tasks.applifestyle.ServiceManagerListener

class AndroidBackgroundTaskManager : ServiceManagerListener, DefaultLifecycleObserver {
    val tasks: ArrayList<AndroidSystemBackgroundTask> = arrayListOf()
    var inBackground: Boolean = false

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @Synchronized
    override fun onServicesStarted() {
        Core.extra.makeServiceForeground.invoke(true)
        setTasksPaused(true)
        inBackground = true
    }

    @Synchronized
    override fun onServicesStopped() {
        Core.extra.makeServiceForeground.invoke(false)
        // Re-arms only if the app is not visible. For example, if services stop while the app is
        // in the background, tasks time out 30 s later.
        if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            setTasksPaused(false)
        }
        inBackground = false
    }

    @Synchronized
    fun setTasksPaused(paused: Boolean) {
        tasks.forEach {
            if (paused) {
                it.handler.removeCallbacksAndMessages(null)
            } else {
                it.handler.removeCallbacksAndMessages(null)
                it.handler.postDelayed({ it.onBackgroundTimeout() }, 30 * 1000L)
            }
        }
    }

    // DefaultLifecycleObserver interface
    override fun onCreate(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {
        // Returning to the foreground cancels any pending timeout.
        setTasksPaused(true)
    }

    @Synchronized
    override fun onStop(owner: LifecycleOwner) {
        if (!inBackground) {
            setTasksPaused(false)
        }
    }
}
