/*
 * An install-state listener that waits for install status 11. When that status arrives, it posts a
 * notification with the app-update title and message on the base channel, then unregisters itself
 * from the manager shared by InAppUpdateManager. Every other status is ignored, and the listener
 * stays registered until status 11 arrives.
 */
package com.eldalix.android.ttmonitor.app_update

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.notification.MyNotificationManager

class FlexibleInAppUpdateListener : InstallStateUpdatedListener {

    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == 11) {
            val manager = MyApp.myNotificationManager
            val context = manager.context
            manager.postNotification(
                context.getString(R.string.app_update_notification_title),
                context.getString(R.string.app_update_notification_message),
                MyNotificationManager.baseChannelId
            )

            // This must be the same manager instance the listener was registered with, which is
            // why it goes through InAppUpdateManager.
            InAppUpdateManager.appUpdateManager.unregisterListener(this)
        }
    }
}
