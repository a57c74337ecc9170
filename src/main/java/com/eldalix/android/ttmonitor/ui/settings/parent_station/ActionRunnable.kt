/*
 * Runs one of eighteen numbered deferred jobs, or a fallback job, from a single Runnable. The
 * integer taskId picks a branch in run(), and that branch casts target to the type it needs before
 * using its fields or methods. The jobs reach into other objects directly: they reset UI state,
 * check for missing audio or a tilt change, expire RPC requests, prune files, send device
 * statistics, sync settings and notify listeners. Nothing is kept between runs, since each branch
 * touches only its target and the singletons it calls. A target of the wrong type for its taskId
 * fails with ClassCastException when the job runs.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.view.View
import com.google.common.io.BaseEncoding
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.OnSoftKeyboardShowListener
import com.eldalix.android.ttmonitor.view.SeeMeVideoView
import com.eldalix.android.ttmonitor.view.VideoRecordingButton
import com.eldalix.android.ttmonitor.view.VolumeWarningPopup
import com.eldalix.ttm.backend.common.app.CommonApp
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.comm.messages.AbstractRpcRequest
import com.eldalix.ttm.backend.common.comm.tasks.rpc.RpcProcessor
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetector
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState
import com.eldalix.ttm.backend.common.core.system.SmartTimer
import com.eldalix.ttm.backend.common.core.utils.UUIDUtils
import com.eldalix.ttm.backend.common.devicestats.DeviceStatsManager
import com.eldalix.ttm.backend.common.networking.NetworkTestCase
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcNetworkTest
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.applifestyle.XmppClient
import com.eldalix.ttm.backend.common.tasks.battery.Battery
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings
import com.eldalix.ttm.backend.common.video.FpsCounter
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.monitors.MonitorsAppState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.nightlight.NightLightFunctionality
import java.util.concurrent.TimeUnit
import java.util.logging.Logger
import org.json.JSONException
import org.json.JSONObject
import pb.DeviceStats

/**
 * Posted task; [taskId] selects what is done with [target].
 */
class ActionRunnable(
    val taskId: Int,
    val target: Any
) : Runnable {
    /**
     * Any taskId outside 0 to 17 falls to the else branch, which expects a NightLightFunctionality
     * target and tells its GUI listeners that the image changed.
     */
    override fun run() {
        when (taskId) {
            // Ends the brightness preview by passing -1.0f to setWindowBrightness. It also clears
            // the isBrightnessPreviewActive flag that NightModePreferenceListener sets to true
            // when it previews a new brightness.
            0 -> {
                val fragment = target as NightModeSettingsFragment
                AndroidUtils.setWindowBrightness(fragment.requireActivity().window, -1.0f)
                fragment.isBrightnessPreviewActive = false
            }
            // GONE hides the icon and also frees its space in the layout, unlike INVISIBLE.
            1 -> {
                (target as SeeMeVideoView).binding.iconImageView.visibility = View.GONE
            }
            2 -> (target as OnSoftKeyboardShowListener).showButtonsDelayed()
            3 -> {
                // Blinking is switched off before the redraw, so updateIcon sees isBlinking as
                // false.
                val button = target as VideoRecordingButton
                button.isBlinking = false
                button.updateIcon()
            }
            4 -> (target as VolumeWarningPopup).hide()
            5 -> {
                val warning = target as AudioInputWarning
                val currentTimeMillis = System.currentTimeMillis()
                val logger: Logger = AudioInputWarning.logger
                // The elapsed time since the last audio data is logged only when debug logging is
                // on.
                if (AudioInputWarning.logLevel.isDebugEnabled()) {
                    logger.fine("check - latest audio come "
                            + TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - warning.lastAudioDataTime))
                }
                // Listeners are told only when the current warning is not already
                // NO_AUDIO_DATA_COMING, so the warning fires once per silence and later checks
                // stay quiet. For example, with a 5000 ms timeout and audio last seen 8000 ms ago,
                // the first run dispatches and sets currentWarning, and later runs only log.
                if (currentTimeMillis - warning.lastAudioDataTime > warning.noAudioTimeoutMillis) {
                    val noAudioData = AudioInputWarning.AudioInputWarningType.NO_AUDIO_DATA_COMING
                    if (warning.currentWarning != noAudioData) {
                        logger.warning("Audio input warning - no audio data for "
                                + TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - warning.lastAudioDataTime))
                        warning.listeners.dispatch { it.onAudioInputWarning(noAudioData) }
                        warning.currentWarning = noAudioData
                    }
                }
            }
            // The request is sent through MonitorComm, addressed by its own from field.
            6 -> (target as AbstractRpcRequest<*, *>).let { MonitorComm.sendItem(it.from, it) }
            7 -> {
                val processor = target as RpcProcessor
                if (RpcProcessor.logLevel.isDebugEnabled()) {
                    RpcProcessor.logger.fine("checkExpiredExecutor")
                }
                // Logs at debug level, then lets the processor expire the requests it holds.
                processor.expireRequests(false)
            }
            // Deletes files older than seven days
            8 -> (target as FileManager).deleteOldFiles(System.currentTimeMillis() - 604800000L)
            9 -> {
                val detector = target as DeviceTiltDetector
                val state: DeviceTiltState = detector.platformInbound.getTiltState()
                // Listeners are notified only on a change. The new state is stored before
                // dispatch, so a listener that reads detector.tiltState sees the new value.
                if (detector.tiltState != state) {
                    detector.tiltState = state
                    detector.listeners.dispatch { it.onTiltStateChanged(state) }
                }
            }
            10 -> {
                val timer = target as SmartTimer
                // Runs the timer's task on the current thread if one is set. An empty Optional
                // makes this a no-op.
                timer.task.ifPresent { it.run() }
            }
            11 -> {
                val manager = target as DeviceStatsManager
                val client: XmppClient = AppSession.getInstance().xmppClient
                // Stats are sent only when the XMPP connection is up and the remote config value
                // send_device_stats_every is a positive number of minutes. A missing value reads
                // as -1. In every other case control falls through to the warning log after this
                // block.
                if (client.xmppConnection.isConnected()) {
                    val intervalMinutes = CommonApp.getInstance().getRemoteConfig().getConfigMap()
                        .getInt("send_device_stats_every", -1).toLong()
                    // The minutes are converted to milliseconds only to test that the value is
                    // positive. For example, 15 becomes 900000 and passes, while 0 or -1 becomes
                    // -1 and skips sending.
                    if ((if (intervalMinutes > 0L) TimeUnit.MINUTES.toMillis(intervalMinutes) else -1L) > 0L) {
                        // Fixed fields go straight into the protobuf builder. Each stats provider
                        // may add to both the builder and this JSON object, which then gets the
                        // app focus state and becomes the extras string.
                        val json = JSONObject()
                        val builder = DeviceStats.CurrentStateMessage.newBuilder()
                        builder.setBatteryLevel(Battery.instance.status.level)
                        builder.setUsername(client.xmppConnection.jid.localPart)
                        builder.setStationRole(StationStateManager.getInstance().appState.toString())
                        // Uptime is counted from the manager's startTimeMillis, not from device
                        // boot.
                        builder.setUptimeMillis(System.currentTimeMillis() - manager.startTimeMillis)
                        builder.setAvailableStorage(java.io.File("/").usableSpace)
                        builder.setAvailableMemory(Runtime.getRuntime().freeMemory())
                        manager.statsProviders.dispatch { it.addCustomStats(builder, json) }
                        try {
                            json.put(DeviceStatsManager.APP_FOCUS_KEY, AppFocus.getInstance().state.toString())
                        } catch (e: JSONException) {
                            // A JSONException is rethrown unchecked, which aborts the send.
                            throw RuntimeException(e)
                        }
                        builder.setExtrasJson(json.toString())
                        // The serialized protobuf is base64-encoded so it can travel as text in an
                        // IQ of type set under a fresh random id.
                        val payload = BaseEncoding.base64().encode(builder.build().toByteArray())
                        client.platformInbound.sendIq(UUIDUtils.randomUuid(), "set", "eldalix:iq:setdevicestats", payload)
                        // Returning here skips the warning below, which is reached only when
                        // nothing was sent.
                        return
                    }
                }
                DeviceStatsManager.LOGGER.warning("Cannot send device stats because of no connection")
            }
            12 -> (target as NetworkTestCase).run()
            13 -> WebRtcNetworkTest.run(target as WebRtcNetworkTest)
            14 -> {
                val settings = target as CloudSettings
                if (CloudSettings.LOG_LEVEL.isDebugEnabled()) {
                    CloudSettings.LOGGER.fine("Run sync to server...")
                }
                settings.syncToServer()
            }
            15 -> {
                val counter = target as FpsCounter
                // The count is read and reset under the counter's lock, so frames counted
                // concurrently are not lost between the copy and the reset. fps becomes the raw
                // number of frames counted since the previous run.
                synchronized(counter.lock) {
                    counter.fps = counter.frameCount * 1.0f
                    counter.frameCount = 0
                }
                // Listeners are notified outside the lock and receive the value just stored in
                // counter.fps.
                counter.listeners.notifyListeners { it.onFpsChanged(counter.fps) }
            }
            16 -> (target as CameraMotionDetector).listeners.notifyListeners { it.onMotionStateReset() }
            17 -> {
                val state = target as MonitorsAppState
                // Both flags are written only when getCurrentAccount returns non-null. With no
                // current account, nothing is changed.
                if (CloudAccount.getCurrentAccount() != null) {
                    state.userDefaults.setBoolean("user_did_open_activity_log", true)
                    state.userDefaults.setBoolean("user_did_finish_monitoring", true)
                }
            }
            else -> (target as NightLightFunctionality).guiListeners.notifyListeners { it.onImageChanged() }
        }
    }
}
