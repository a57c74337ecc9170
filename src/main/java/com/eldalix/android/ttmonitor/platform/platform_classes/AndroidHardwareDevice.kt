/*
 * Supplies the values AbstractHardwareDevice asks for, read from the app Context, PackageManager,
 * Settings, Build and the default time zone. The device name is looked up once, cached in
 * cachedDeviceName and also returned as the serial number.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes

import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice
import com.eldalix.ttm.backend.common.tasks.xmpp.DeviceType

import java.util.TimeZone

class AndroidHardwareDevice: AbstractHardwareDevice() {

	override fun getDisplayDensity(): Int {
		// The display density is reported only with camera permission.
		// Without it, 0 is reported.
		return if (PermissionManager.hasPermissionCamera(MyApp.getAppContext()))
			MyApp.getAppContext().resources.displayMetrics.densityDpi
		else {
			0
		}
	}

	override fun getBrand(): String {
		return TimeZone.getDefault().id
	}

	override fun isTablet() =
			try {
				// Throws when the full version is not installed
				MyApp.getAppContext().packageManager.getApplicationInfo("com.eldalix.android.babymonitor3g", 0).enabled
			} catch (e: PackageManager.NameNotFoundException) {
				// A package that is installed but disabled also gives false, through the enabled
				// flag.
				false
			}

	override fun getModel() = "Android ${Build.VERSION.RELEASE}"

	override fun getOsVersion() = 140.toString()

	override fun getManufacturer() = "2.5.11"

	override fun getPlatform(): String = MyApp.getAppContext().packageName

	override fun getDeviceType(): DeviceType {
		// The device type depends only on AndroidUtils.isTabletLeanback, not on isTablet.
		return if (AndroidUtils.isTabletLeanback()) {
			DeviceType.androidTablet
		} else {
			DeviceType.android
		}
	}

	/** The name the device is known by (see getSerialNumber, which looks it up). */
	override fun getDeviceName(): String = getSerialNumber()

	override fun hasFeature(feature: String): Boolean {
		return false
	}

	/**
	 * Holds the first non-empty name found; setting it back to null forces the next call to look
	 * the name up again.
	 */
	var cachedDeviceName: String? = null
	override fun getSerialNumber(): String {

		cachedDeviceName?.let { return it }

		var name: String? = null
		// If the content resolver is null, both settings reads are skipped and Build.MODEL is
		// used.
		MyApp.getAppContext().contentResolver?.let { resolver ->
			if (name == null || name!!.isEmpty()) {
				name = try {
					Settings.Global.getString(resolver, "device_name")
				} catch (t: Exception) {
					null
				}
			}

			if (name == null || name!!.isEmpty()) {
				name = try {
					Settings.Secure.getString(resolver, "bluetooth_name")
				} catch (t: Exception) {
					null
				}
			}
		}

		if (name == null || name!!.isEmpty()) {
			name = Build.MODEL
		}

		cachedDeviceName = name
		return name.toString()
	}
}
