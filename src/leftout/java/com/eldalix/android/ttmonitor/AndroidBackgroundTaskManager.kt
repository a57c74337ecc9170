/*
 * Ties the service manager's start and stop to a list of background tasks, under the instance
 * lock. stop() clears each task's handler queue and posts that task's stop() 30 seconds later.
 * start() clears the queues again, so a restart within that window cancels the pending stops. Both
 * also report the running state to MonitorService.
 */
package com.eldalix.android.ttmonitor

import com.eldalix.android.ttmonitor.core.backgroundmode.AndroidSystemBackgroundTask
import com.eldalix.android.ttmonitor.service.MonitorService
import com.eldalix.ttm.backend.app.tasks.applifestyle.ServiceManagerListener

class AndroidBackgroundTaskManager : ServiceManagerListener {
    val tasks = ArrayList<AndroidSystemBackgroundTask>()
    var active = false

    @Synchronized
    override fun start() {
        MonitorService.setServiceManagerRunning(true)
        setTasksActive(true)
        active = true
    }

    @Synchronized
    override fun stop() {
        MonitorService.setServiceManagerRunning(false)
        setTasksActive(false)
        active = false
    }

    @Synchronized
    fun setTasksActive(enabled: Boolean) {
        for (task in tasks) {
            if (enabled) {
                task.handler.removeCallbacksAndMessages(null)
            } else {
                // Clearing first keeps repeated stop() calls from stacking several delayed stops
                // on one handler.
                task.handler.removeCallbacksAndMessages(null)
                task.handler.postDelayed(
                    { task.stop() },
                    30 * 1000L // stop after 30 seconds
                )
            }
        }
    }

}
