package com.eldalix.android.ttmonitor.manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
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
}
