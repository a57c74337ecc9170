package com.eldalix.android.ttmonitor.manager

import android.Manifest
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
}
