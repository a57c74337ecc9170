/*
 * Handles uncaught exceptions by recording the crash and flagging the app service as closed. It
 * then always hands the exception to the app-level handler, unless the exception is of one ignored
 * type.
 */
package crash

import com.eldalix.android.ttmonitor.CrashLogger
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.core.exceptions.AppLevelExceptionHandler
import com.eldalix.android.ttmonitor.platform.platform_classes.core.Singletons

class AppCrashHandler : Thread.UncaughtExceptionHandler {
	override fun uncaughtException(thread: Thread, e: Throwable) {
		// Suppress CannotDeliverBroadcastException.
		if (e.javaClass.kotlin.simpleName == "CannotDeliverBroadcastException") {
			// This return comes before the try block, so such exceptions skip both the crash
			// reporting and the forwarding.
			return
		}
		try {
			e.printStackTrace()
			MyApp.getPreferences().putBoolean("close_app_service_normally", true)
			CrashLogger.logCrash(e)
		} catch (ignored: Exception) {
			// Failures while recording the crash are ignored
		} finally {
			Singletons.crashlytics.reportDeviceState()
			Singletons.crashlytics.outbound?.refreshState()
			// Because this runs in finally, the exception is still forwarded even when logging
			// throws.
			AppLevelExceptionHandler.androidUncaughtExceptionHandler.uncaughtException(thread, e)
		}
	}
}
