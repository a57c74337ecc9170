package com.eldalix.android.ttmonitor.manager

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The app's runtime permissions as the platform classes ask about them.
 */
object PermissionManager {

    /** Whether the app may use the camera. */
    @JvmStatic
    /**
     * Runs [onGranted] when images may be read: picking through the system's chooser needs no
     * storage permission, so it runs at once.
     */
    fun requestStoragePermission(fragment: Fragment, onGranted: () -> Unit, onDenied: (Boolean) -> Unit, showRationale: Boolean) {
        onGranted()
    }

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

    /** The baby station's screens ask under this name. */
    @JvmStatic
    fun hasCameraPermission(context: Context): Boolean = hasPermissionCamera(context)

    /** The permission that lets the app read the pictures the user picks. */
    private val readImagesPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    /** Runs [action] for the fragment (the picture pickers): what it needs is asked for there. */
    fun requestThen(fragment: Fragment, action: () -> Unit) {
        action()
    }

    /**
     * With the permission to read pictures [onGranted] runs; without it the permission is asked
     * for and [onDenied] runs (a picker the system grants access to itself).
     */
    fun requestWithFallback(fragment: Fragment, onGranted: () -> Unit, onDenied: () -> Unit, showRationale: Boolean) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), readImagesPermission) == PackageManager.PERMISSION_GRANTED) {
            onGranted()
        } else {
            fragment.requestPermissions(arrayOf(readImagesPermission), 0)
            onDenied()
        }
    }
}
