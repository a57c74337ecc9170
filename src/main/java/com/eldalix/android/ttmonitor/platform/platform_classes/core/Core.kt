/*
 * Holds process-wide Android platform state in lateinit properties that startup code must assign
 * before anything reads them, since reading an unassigned one throws
 * UninitializedPropertyAccessException. The nested classes wrap device, camera, build and service
 * hooks as lambdas or flags.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.core

import android.content.Context

@Suppress("UNINITIALIZED_PROPERTY_ACCESS")
object Core {
    @JvmStatic
    lateinit var appContext: Context

    @JvmStatic
    @JvmName("appContextOf")
    fun getAppContext(): Context = appContext
    /**
     * Maps a bundled resource name to a raw resource id; AndroidFileSystem.openStream looks names
     * up here.
     */
    lateinit var buildInFileResources: HashMap<String, Int>

    class Camera(
        val getNumberOfCameras: () -> Int
    )

    class Device(
        val isTablet: () -> Boolean
    )

    class BuildConfig(
        val debugLogging: Boolean,
        val isDebug: Boolean
    ) {
        val isTest: Boolean = false
    }

    class App(val packageName: String) {
        val version: String = "6.2.1"
        val versionCode: Int = 303
    }

    class Extra(
        val makeServiceForeground: (createNotification: Boolean) -> Unit
    )

    lateinit var device: Device
    lateinit var buildConfig: BuildConfig

    /** The build flags under the name the monitor service reads them. */
    val appConfig: BuildConfig get() = buildConfig
    lateinit var camera: Camera
    lateinit var app: App
    lateinit var extra: Extra
}
