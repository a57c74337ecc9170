package com.eldalix.android.ttmonitor.manager

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * The app's runtime permissions as the platform classes ask about them.
 */
object PermissionManager {

    /** Whether the app may use the camera. */
    @JvmStatic
    fun hasPermissionCamera(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** Whether the app may record from the microphone. */
    @JvmStatic
    fun isMicPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isCameraPermissionGranted(context: Context): Boolean = hasPermissionCamera(context)

    /** Whether the app may change the do-not-disturb mode (so an alarm can still sound). */
    @JvmStatic
    fun isDndModePermissionGranted(context: Context): Boolean =
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).isNotificationPolicyAccessGranted
}
