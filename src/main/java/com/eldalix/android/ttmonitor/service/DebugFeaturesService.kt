/*
 * Shows a semi-transparent, non-touchable text overlay across the top of the screen with debug
 * readouts for memory usage and motion detection. All state lives in the companion: the overlay
 * view, the per-section texts and the started flag. The overlay exists only while the service is
 * created. Settings changes flow through applyDebugSettings, which starts or stops the memory
 * sampling, resets the texts and then calls syncOverlayService. That call starts or stops this
 * service depending on the enabled features and the overlay permission. Each source of new data
 * calls updateOverlayText, which rebuilds the whole text and hides the view when there is nothing
 * to show.
 */
package com.eldalix.android.ttmonitor.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.view.WindowManager
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.platform.platform_classes.memory.MemoryUsageMonitor
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorState

@SuppressLint
class DebugFeaturesService: Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    var windowManager: WindowManager? = null

    companion object {
        /**
         * Null whenever the service is not created, so text updates made then change only the
         * stored strings.
         */
        var overlayView: TextView? = null

        /**
         * Set at the end of onCreate and cleared in onDestroy; syncOverlayService and
         * MonitorService use it to avoid needless start or stop calls.
         */
        var started = false
        var memoryText = ""
        val webRtcText = ""
        var motionText = ""

        val debugSettings = DebugSettings.getInstance()
        val memoryMonitor = MemoryUsageMonitor()

        /**
         * Only the memory and motion settings decide whether the overlay service is needed.
         */
        fun isAnyFeatureEnabled(): Boolean {
            return debugSettings.isMemoryInfoEnabled() || debugSettings.isMotionDetectionInfoEnabled()
        }

        fun applyDebugSettings() {
            val memorySettingEnabled = debugSettings.isMemoryInfoEnabled()
            val motionDetectionEnabled = debugSettings.isMotionDetectionInfoEnabled()

            if (memorySettingEnabled) {
                // A non-blank memoryText means sampling is already running, so the callback is not
                // installed or posted again.
                if (memoryText.isNullOrBlank()) {
                    memoryMonitor.callback = object : MemoryUsageMonitor.MemoryUsageCallback {
                        override fun onMemoryUsage(jvmPercentage: Float, jvmUsed: Float, jvmMax: Float, nativePercentage: Float, nativeUsed: Float) {
                            // For example, percentage 42.5, used 108.8, max 256.0, native
                            // percentage 10.0 and native used 30.7 give "JVM 42.5/108.8/256MB,
                            // NATIVE 10.0/30MB"; only the max and native used values are truncated
                            // to whole numbers.
                            memoryText =
                                "JVM " + jvmPercentage + "/" + jvmUsed + "/" + jvmMax.toInt() + "MB, NATIVE " + nativePercentage + "/" + nativeUsed.toInt() + "MB"
                            updateOverlayText()
                        }
                    }
                    memoryMonitor.handler.post(memoryMonitor.memoryChecker)
                }
            } else {
                memoryMonitor.handler.removeCallbacks(memoryMonitor.memoryChecker)
                memoryMonitor.callback = null
                memoryText = ""
            }

            if (motionDetectionEnabled) {
                // Clears the motion text until a detector state arrives.
                updateMotionText(null)
            } else {
                motionText = ""
            }

            syncOverlayService(MyApp.getAppContext())
        }

        fun updateOverlayText() {
            val builder = StringBuilder()

            // Each section is added only if its setting is on and its text is non-blank. Sections
            // are separated by a blank line, so memory plus motion gives memoryText, "\n\n",
            // motionText.
            if (debugSettings.isMemoryInfoEnabled() && !memoryText.isNullOrBlank()) {
                builder.append(memoryText)
            }

            if (debugSettings.isEnabled("webRtcInfoEnabled") && !webRtcText.isNullOrBlank()) {
                if (!builder.isNullOrBlank()) {
                    builder.append("\n\n")
                }
                builder.append(webRtcText)
            }

            if (debugSettings.isMotionDetectionInfoEnabled() && !motionText.isNullOrBlank()) {
                if (!builder.isNullOrBlank()) {
                    builder.append("\n\n")
                }
                builder.append(motionText)
            }

            val final = builder.toString()

            // With no section to show, the view is hidden rather than left as an empty box.
            if (final.isNullOrBlank()) {
                overlayView?.visibility = View.GONE
            } else {
                overlayView?.visibility = View.VISIBLE
                overlayView?.text = final
            }
        }

        fun syncOverlayService(context: Context) {
            // Without overlay permission the service is neither started nor stopped, so addView in
            // onCreate never runs without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                // no access for overlay service
                return
            }

            if (isAnyFeatureEnabled()) {
                if (!started) {
                    try {
                        // A failed start is caught and ignored, leaving started false.
                        context.startService(Intent(context, DebugFeaturesService::class.java))
                    } catch (t: Exception) {
                        t.localizedMessage
                    }
                }
            } else {
                if (started) {
                    context.stopService(Intent(context, DebugFeaturesService::class.java))
                }
            }
        }

        /**
         * For two interruptions with reasons a and b, the text ends with "\nInterruptions: a, b".
         * A null state clears the section.
         */
        fun updateMotionText(state: CameraMotionDetectorState?) {
            if (state != null) {
                val builder = StringBuilder("Motion detection: ${state.status.name}, state: ${state.state}")
                if (state.interruptions.isNotEmpty()) {
                    builder.append("\nInterruptions: ")
                    for (interruption in state.interruptions) {
                        builder.append(interruption.reason)
                        if (interruption != state.interruptions.last()) {
                            builder.append(", ")
                        }
                    }
                }
                motionText = builder.toString()
            } else {
                motionText = ""
            }

            updateOverlayText()
        }
    }

    override fun onCreate() {
        super.onCreate()

        windowManager = this.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val textView = TextView(this@DebugFeaturesService)
        // Both colors use alpha 0x77, giving a see-through white box with see-through black text.
        textView.setBackgroundColor(0x77FFFFFF)
        textView.setTextColor(0x77000000)
        val p = AndroidUtils.dpToPx(8f)
        textView.setPadding(p, p, p, p)
        overlayView = textView

        // Full width and content height. It uses TYPE_APPLICATION_OVERLAY from API 26 and
        // TYPE_SYSTEM_ALERT below that, and the not-focusable and not-touchable flags let all
        // input pass through to the apps underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= 26)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT)

        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        params.x = 0
        params.y = 0
        windowManager?.addView(overlayView, params)

        // enable memory info display
        val cfg = debugSettings
        // Starts sampling when the service is created with memory info already on, in the same way
        // applyDebugSettings does.
        if (cfg.isMemoryInfoEnabled()) {
            memoryMonitor.callback = object : MemoryUsageMonitor.MemoryUsageCallback {
                override fun onMemoryUsage(jvmPercentage: Float, jvmUsed: Float, jvmMax: Float, nativePercentage: Float, nativeUsed: Float) {
                    memoryText = "JVM " + jvmPercentage + "/" + jvmUsed + "/" + jvmMax.toInt() +
                            "MB, NATIVE " + nativePercentage + "/" + nativeUsed.toInt() + "MB"
                    updateOverlayText()
                }
            }
            memoryMonitor.handler.post(memoryMonitor.memoryChecker)
        }
        if (cfg.isMotionDetectionInfoEnabled()) {
            updateMotionText(null)
        }

        started = true
    }

    override fun onDestroy() {
        super.onDestroy()

        val cfg = debugSettings
        // Cleanup is tied to the current settings; when a feature was switched off earlier,
        // applyDebugSettings has already cleared it.
        if (cfg.isMemoryInfoEnabled()) {
            memoryMonitor.handler.removeCallbacks(memoryMonitor.memoryChecker)
            memoryMonitor.callback = null
            memoryText = ""
        }

        if (cfg.isMotionDetectionInfoEnabled()) {
            motionText = ""
        }

        // Nulling the view after removal turns later updateOverlayText calls into no-ops.
        overlayView?.let {
            windowManager?.removeView(it)
            overlayView = null
        }

        started = false
    }
}
