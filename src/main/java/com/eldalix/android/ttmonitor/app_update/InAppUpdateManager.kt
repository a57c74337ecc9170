/*
 * Checks for an app update through the Play Core update manager and starts a matching update flow
 * from the given activity. It does nothing in debug builds, while a baby station is active, while
 * a parent station runs, or while parent stations are connected. Otherwise it requests update info
 * asynchronously, and the success listener resumes, completes or starts a flow. lastUpdateChoice
 * is shared across calls and decides whether an interrupted update is resumed in the immediate
 * flow.
 */
package com.eldalix.android.ttmonitor.app_update

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation

object InAppUpdateManager {

    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(MyApp.appContext)
    /**
     * This is null until a flow has been started, then 0 after a flexible start and 1 after an
     * immediate one. It lives only in memory, so it is null again after a process restart.
     */
    var lastUpdateChoice: Int? = null

    /**
     * The activity receives the flow result under request code 1002 for flexible or 1003 for
     * immediate.
     */
    @JvmStatic
    fun checkLatestAppUpdateIfPossible(activity: Activity, allowFlexible: Boolean) {
        if (Core.buildConfig.isDebug) {
            return
        }

        val appUpdateManager = appUpdateManager

        // While monitoring is in progress, no update flow is offered at all.
        if (Stations.BabyStation.isActive()
            || Stations.ParentStation.isRunning()
            || RestoreParentStation.hasConnectedParentStations()) {
            return
        }

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener(
            SuccessCallbackAdapter { t ->
                val appUpdateInfo = t as AppUpdateInfo

                appUpdateInfo.toString()

                // An interrupted immediate update is resumed unless the last flow started was a flexible one
                val startImmediateFlow = lastUpdateChoice == null || lastUpdateChoice == 1

                // Example: on the first check, lastUpdateChoice is null, so availability 3
                // restarts the immediate flow. After a flexible start (0), it is not restarted.
                if (appUpdateInfo.updateAvailability() == 3 && startImmediateFlow) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            activity,
                            1003
                        )
                    } catch (_: IntentSender.SendIntentException) { }
                }
                // Status 11 triggers completeUpdate. This check runs in the same callback after
                // any resume attempt above.
                if (appUpdateInfo.installStatus() == 11) {
                    appUpdateManager.completeUpdate()
                }
                // Only a caller allowing flexible updates, with availability 2, goes on to choose
                // a new flow.
                if (!allowFlexible || appUpdateInfo.updateAvailability() != 2) {
                    return@SuccessCallbackAdapter
                }
                // A missing staleness counts as 0 days. At 30 days stale, or when a flexible
                // update is not allowed, the immediate flow (1, request 1003) is used instead.
                if ((appUpdateInfo.clientVersionStalenessDays() ?: 0) < 30
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.newBuilder(0).build())) {

                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            0,
                            activity,
                            1002
                        )
                    } catch (_: IntentSender.SendIntentException) { }

                    // This is set even if sending the intent failed, because the exception is
                    // swallowed above.
                    lastUpdateChoice = 0

                } else {

                    try {
                        appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            activity,
                            1003
                        )
                    } catch (_: IntentSender.SendIntentException) { }

                    // Example: staleness of 45 days lands here and stores 1, so a later
                    // availability of 3 resumes the immediate flow.
                    lastUpdateChoice = 1
                }
            }
        )
    }
}
