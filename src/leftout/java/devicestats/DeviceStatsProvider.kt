/*
 * Adds device-specific figures to a stats message when DeviceStatsManager asks its custom
 * provider: a Wi-Fi signal level on the builder, and memory sizes in megabytes in the JSON object.
 */
package devicestats

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Debug
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core
import com.eldalix.android.ttmonitor.platform.platform_classes.logging.DeviceStatsAndroidLogger
import com.eldalix.android.ttmonitor.platform.platform_classes.memory.MemoryUsageMonitor
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.devicestats.DeviceStatsManager
import org.json.JSONObject
import pb.DeviceStats

class DeviceStatsProvider : DeviceStatsManager.CustomStatsProvider {
	/**
	 * calculateSignalLevel(rssi, 100) maps the current RSSI onto levels 0 to 99, which are stored
	 * as a float.
	 */
	override fun addCustomStats(builder: DeviceStats.CurrentStateMessage.Builder, additionalData: JSONObject) {
		val appContext: Context = Core.appContext

		// Add data
		builder.signalStrength = WifiManager.calculateSignalLevel(DeviceStatsAndroidLogger.wifiManager.connectionInfo.rssi, 100).toFloat()

		try {
			// Sizes in megabytes, rounded to two decimals
			additionalData.put("memoryJvm", MemoryUsageMonitor.usedMemory)
			// Multiplying bytes by 100 before dividing by 1048576 and applying rint keeps two
			// decimals: 134217728 bytes gives 12800, so 128.0, and 1572864 bytes gives 150, so
			// 1.5.
			additionalData.put("memoryTotalJvm", Math.rint((Runtime.getRuntime().totalMemory() * 100.0f / 1048576f).toDouble()).toFloat() / 100.0f)
			additionalData.put("memoryNative", MemoryUsageMonitor.nativeHeapMemory)
			additionalData.put("memoryTotalNative", Math.rint((Debug.getNativeHeapSize() * 100.0f / 1048576f).toDouble()).toFloat() / 100.0f)
			additionalData.put("memoryMax", Math.rint((Runtime.getRuntime().maxMemory() * 100.0f / 1048576f).toDouble()).toFloat() / 100.0f)
		} catch (e: Exception) {
			// A failing put skips any keys after it, while the signal strength already set on the
			// builder stays.
			CrashlyticsLogger.recordException(e)
		}
	}

}
