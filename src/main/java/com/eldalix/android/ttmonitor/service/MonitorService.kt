/*
 * Concrete monitor service that fills in the base class hooks. It records in preferences whether
 * the service was last stopped normally, builds the foreground notification, and registers the
 * messaging token when created. On destroy it releases app-wide resources first: the billing
 * connection, the debug overlay service and the cached avatar bitmaps. Only then does it hand over
 * to the base class teardown.
 */
package com.eldalix.android.ttmonitor.service

import android.app.Notification
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.core.purchases.BillingManager
import com.eldalix.android.ttmonitor.core.purchases.ConnectionState
import com.eldalix.android.ttmonitor.notification.MyFirebaseMessagingService
import com.eldalix.android.ttmonitor.notification.NotificationAvatarPreviewHolder
import com.eldalix.android.ttmonitor.platform.service.BaseMonitorService
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger

class MonitorService : BaseMonitorService() {
    override fun onStartForeground() {
        // Stays false while in the foreground and is set to true by onStopService, so a false
        // value left behind means the service ended without a stop path running.
        MyApp.getPreferences().setBoolean("close_app_service_normally", false);

    }

    override fun onStopService() {
        MyApp.getPreferences().setBoolean("close_app_service_normally", true);

    }

    override fun createNotification(): Notification {
        // The !! throws if no notification is built; the base class calls this inside a try, so
        // the failure is recorded and the service is not put in the foreground.
        return MyApp.getNotificationHelper().buildNotification(true)!!;
    }

    override fun onCreate() {
        super.onCreate();

        CrashlyticsLogger.log("MonitorService onCreate()");

        // Token fetching completes later, and only a successful result is registered.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) MyFirebaseMessagingService.registerToken(task.result)
        }

    }


    override fun onDestroy() {
        CrashlyticsLogger.log("MonitorService onDestroy() start");


        // Ends the billing connection and clears the client, so later billing use must connect
        // again.
        BillingManager.clientExecutor.apply {
            billingClient?.endConnection()
            connectionState = ConnectionState.DISCONNECTED
            billingClient = null
        }


        if (DebugFeaturesService.started) {
            applicationContext.stopService(Intent(applicationContext, DebugFeaturesService::class.java));
        }

        // Each bitmap is recycled and then nulled, so no holder field points at a recycled bitmap.
        NotificationAvatarPreviewHolder.restingBitmap?.recycle()
        NotificationAvatarPreviewHolder.restingBitmap = null;

        NotificationAvatarPreviewHolder.noisyBitmap?.recycle()
        NotificationAvatarPreviewHolder.noisyBitmap = null;

        NotificationAvatarPreviewHolder.movingBitmap?.recycle()
        NotificationAvatarPreviewHolder.movingBitmap = null;

        NotificationAvatarPreviewHolder.lastAppearance = null;

        // The base teardown runs last and calls onStopService again, leaving the normal-close
        // preference set to true.
        super.onDestroy()
        CrashlyticsLogger.log("MonitorService onDestroy() finished");
    }


    companion object {
        val defaultFlags = 0
    }
}
