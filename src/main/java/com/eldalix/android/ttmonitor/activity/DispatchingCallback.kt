/*
 * Dispatches callbacks from many listener interfaces through one class: each instance holds a case
 * index and a target object, and each interface method casts the target to the type it needs and
 * forwards the event to it. Methods shared by several cases, such as call(event), onMenuItemClick,
 * onPreferenceChange, onStatusResult and done, switch on the case index to choose a handler, while
 * the other methods serve a single target type. Whoever creates an instance must pair the index
 * with a matching target, because a mismatch fails with ClassCastException at the cast. Both
 * fields are read-only, so an instance keeps no other state between calls.
 */
package com.eldalix.android.ttmonitor.activity

import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.splashscreen.SplashScreen
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.findNavController
import androidx.preference.Preference
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.OnFailureListener
import com.google.common.collect.ImmutableSet
import com.shehabic.droppy.DroppyMenuPopup
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.extensions.getNavigationController
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogDetailFragment
import com.eldalix.android.ttmonitor.ui.activity_log.ErrorResultHandler
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleEditorFragment
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleNotificationsSettingsFragment
import com.eldalix.android.ttmonitor.ui.dialogs.WhatsNewDialogFragment
import com.eldalix.android.ttmonitor.ui.main.MainFragment
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter
import com.eldalix.android.ttmonitor.ui.settings.parent_station.PSSettingsFragment
import com.eldalix.android.ttmonitor.ui.settings.parent_station.SoundAlertSettingsFragment
import com.eldalix.android.ttmonitor.ui.share.SharePhotoFragment
import com.eldalix.android.ttmonitor.ui.share.ShareVideoFragment
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning
import com.eldalix.ttm.backend.common.audio.utils.AudioVolumeDataProducer
import com.eldalix.ttm.backend.common.comm.MonitorComm
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationHub
import com.eldalix.ttm.backend.common.comm.communicationhub.CommunicationPluginInbound
import com.eldalix.ttm.backend.common.comm.core.multipart.MultipartProcessor
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.comm.core.utils.PBDebug
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem
import com.eldalix.ttm.backend.common.comm.messages.TransportMethod
import com.eldalix.ttm.backend.common.core.callbacks.ParseErrorCallback
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.SessionInvalidationListener
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus
import com.eldalix.ttm.backend.common.core.network.status.NetworkType
import com.eldalix.ttm.backend.common.core.stateprocessor.DelayedLowStateMachine
import com.eldalix.ttm.backend.common.core.system.DeviceTiltDetectorListener
import com.eldalix.ttm.backend.common.core.system.DeviceTiltState
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener
import com.eldalix.ttm.backend.common.devicestats.DeviceStatsManager
import com.eldalix.ttm.backend.common.helpers.RemoteConfig
import com.eldalix.ttm.backend.common.helpers.RemoteConfigMap
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseCallback
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult
import com.eldalix.ttm.backend.common.networking.video.NetworkVideoStatus
import com.eldalix.ttm.backend.common.networking.video.NetworkVideoStatusCallback
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcConnectionTest
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcNetworkTest
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatus
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatusTest
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcUdpCandidateType
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings
import com.eldalix.ttm.backend.common.tasks.devices.DevicesCloudCode
import com.eldalix.ttm.backend.common.tasks.devices.ParseDevice
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSessionDescription
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.WebRtcSessionDescriptionCallback
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel
import com.eldalix.ttm.backend.common.whatsnew.WhatsNewLikes
import com.eldalix.ttm.backend.monitors.notifications.MonitoringNotificationsProcessingListener
import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManager
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import pb.PbAppState
import pb.PbComm

/**
 * caseIndex selects the branch in the multi-case methods, and thisObject is the receiver or
 * payload those branches cast and use; methods without a switch ignore caseIndex.
 */
class DispatchingCallback(
    val caseIndex: Int,
    val thisObject: Any,
) : OnFailureListener,
    SplashScreen.KeepOnScreenCondition,
    MonitoringNotificationsProcessingListener.UpdateActiveMonitoring,
    Toolbar.OnMenuItemClickListener,
    Preference.OnPreferenceClickListener,
    WhatsNewLikes.UpdateCallback,
    Preference.OnPreferenceChangeListener,
    DroppyMenuPopup.OnDismissCallback,
    SafeListener.SafeListenerCallback<Any?>,
    MulticastListener.MulticastListenerCallback<Any?>,
    MultipartProcessor.IMultipartSplitProcessor,
    ParseErrorCallback,
    RemoteConfig.FetchRemoteConfigCallback,
    NetworkTestCaseCallback,
    WebRtcSessionDescriptionCallback,
    IParseFunctionCallback {

    /**
     * In every branch thisObject supplies the payload and event is the listener that receives it,
     * so one instance delivers the same payload to whichever listener it is called with.
     */
    override fun call(event: Any?) {
        when (caseIndex) {
            13 -> {
                val warningType = thisObject as AudioInputWarning.AudioInputWarningType
                val listener = event as AudioInputWarning.Listener
                listener.onAudioInputWarning(warningType)
            }
            14 -> {
                val producer = thisObject as AudioVolumeDataProducer
                val listener = event as AudioVolumeDataProducer.AudioVolumeListener
                // The level check comes first so that the log message string is only built when
                // fine logging is on.
                if (AudioVolumeDataProducer.logLevel.isEnabled()) {
                    AudioVolumeDataProducer.logger.fine("Update voice level on PS: ${producer.currentVolume}")
                }
                listener.onVolumeChanged(producer.currentVolume)
            }
            16 -> {
                val user = thisObject as ParseCurrentUser
                val listener = event as SessionInvalidationListener
                listener.onSessionInvalidated(user)
            }
            18 -> {
                // Records each listener under a key built from its hash code, for example a
                // listener with hash 1234 becomes "statusListener#1234" mapped to its simple class
                // name; two listeners with equal hash codes share one entry and the later one
                // wins.
                val map = thisObject as HashMap<Any?, Any>
                val listener = event as AbstractNetworkStatusMonitor.NetworkStatusListener
                map["statusListener#" + listener.hashCode()] = listener.javaClass.simpleName
            }
            19 -> {
                val status = thisObject as NetworkStatus
                val listener = event as AbstractNetworkStatusMonitor.NetworkStatusListener
                listener.onNetworkStatusChanged(status)
            }
            20 -> {
                val type = thisObject as NetworkType
                val listener = event as AbstractNetworkStatusMonitor.NetworkTypeListener
                listener.onNetworkTypeChanged(type)
            }
            21 -> {
                val stateMachine = thisObject as DelayedLowStateMachine
                val listener = event as DelayedLowStateMachine.Listener
                // The state is read from the machine when the listener is called, not captured
                // when the callback was created.
                listener.onStateChanged(stateMachine.state)
            }
            22 -> {
                val tiltState = thisObject as DeviceTiltState
                val listener = event as DeviceTiltDetectorListener
                listener.onTiltStateChanged(tiltState)
            }
            else -> {
                // Any index not listed above lands here, so the target must then be a set of
                // changed paths.
                val changedPaths = thisObject as Set<String>
                val listener = event as CloudSettings.RemotelyChangedListener
                // ImmutableSet.copyOf hands the listener an unmodifiable copy, so later changes to
                // the source set do not reach it.
                listener.onRemotelyChanged(ImmutableSet.copyOf(changedPaths))
            }
        }
    }

    /**
     * Only the activity's failure handler runs; the exception is not passed on to it.
     */
    override fun onFailure(e: Exception) {
        val activity = thisObject as DeepLinkActivity
        activity.localClassName
        e.toString()
        activity.onDeepLinkFailed()
    }

    /**
     * Returning true keeps the splash screen up, and it is polled until this returns false.
     */
    override fun shouldKeepOnScreen(): Boolean {
        val activity = thisObject as MainActivity
        val logoView = activity.findViewById<LottieAnimationView>(R.id.imgLogo)
        // A logo that is still fading (for example alpha 0.5) holds the splash; a missing logo
        // view skips this check.
        if ((logoView != null) && (logoView.alpha != 1.0f)) {
            return true
        }

        // Until a navigation host with at least one fragment exists, the splash stays.
        val navHostFragment = activity.getNavigationController() ?: return true
        val currentFragment = navHostFragment.fragments.firstOrNull() ?: return true

        // The splash is released only once the current fragment is resumed.
        return !currentFragment.isResumed
    }

    /**
     * Returning true consumes the click. Cases 3 and 4 always consume it, and case 4 ignores which
     * item was chosen.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (caseIndex) {
            3 -> {
                ActivityLogDetailFragment.handleMenuItemClick(thisObject as ActivityLogDetailFragment, item)
                return true
            }
            4 -> {
                ScheduleEditorFragment.handleMenuItemClick(thisObject as ScheduleEditorFragment)
                return true
            }
            7 -> {
                val fragment = thisObject as MainFragment
                // Other items in case 7 fall through to the final return false.
                if (item.itemId == R.id.activityLog) {
                    fragment.openActivityLog()
                    return true
                }
            }
            10 -> {
                val fragment = thisObject as SharePhotoFragment
                // Only delete and share are consumed; any other item is left to other handlers.
                when (item.itemId) {
                    R.id.menuDelete -> fragment.deleteMedia()
                    R.id.menuShare -> fragment.shareMedia()
                    else -> return false
                }
                return true
            }
            else -> {
                // Every index not listed above is treated as the share-video screen, and that
                // screen's handler decides the result.
                return ShareVideoFragment.handleMenuItemClick(thisObject as ShareVideoFragment, item)
            }
        }
        // Reached only from case 7 when the clicked item is not the activity-log item.
        return false
    }

    /**
     * Every click opens the notification settings, whichever preference was clicked, and returning
     * true marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = thisObject as ScheduleNotificationsSettingsFragment
        fragment.openNotificationSettings()
        return true
    }

    /**
     * The value received is stored as the like count.
     */
    override fun onUpdate(version: Int?) {
        val fragment = thisObject as WhatsNewDialogFragment
        // A null version keeps the previous count, but the count is still shown.
        if (version != null) {
            fragment.likeCount = version
        }

        // If the fragment is no longer attached, activity is null and the count is not shown.
        fragment.activity?.runOnUiThread {
            fragment.showLikeCount()
        }
    }

    /**
     * Returning true in both branches lets the preference save the new value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (caseIndex) {
            8 -> {
                val fragment = thisObject as PSSettingsFragment
                // The new value must be a numeric string, for example "2" becomes 2L before
                // lookup; a non-numeric string throws NumberFormatException.
                val selection = MicSensitivityLevel.fromValue((newValue as String).toLong())
                fragment.viewModel.focusedStation.babyStationSettings.setMicSensitivityLevel(selection)
                return true
            }
            else -> {
                val fragment = thisObject as SoundAlertSettingsFragment
                // Unrecognised strings fall back to DEFAULT, so a tune is always stored.
                val tune =
                    when (newValue as String) {
                        AudioNotificationTune.DISCREET.value -> AudioNotificationTune.DISCREET
                        AudioNotificationTune.MELODIC.value -> AudioNotificationTune.MELODIC
                        else -> AudioNotificationTune.DEFAULT
                    }
                // The tune is written directly to the shared parent-station defaults under the
                // "audioNotificationTune" key, not through the fragment.
                ParentStation.settings.userDefaults.storeValue("audioNotificationTune", tune.value, false)
                return true
            }
        }
    }

    /**
     * Detaches the frame from its parent; a frame without a ViewGroup parent is left untouched.
     */
    override fun call() {
        val frame = thisObject as FrameLayout
        val parent = frame.parent
        (parent as? ViewGroup)?.removeView(frame)
    }

    override fun onStatusResult(values: Any?) {
        when (caseIndex) {
            24 -> {
                val videoStatus = thisObject as NetworkVideoStatusCallback
                val result = values as WebRtcStatus

                // Video counts as available only if at least one connection test and at least one
                // network test report OK; for example connection results {A: OK, B: ISSUE} with no
                // OK in the network results give NOT_AVAILABLE, and so do empty maps.
                videoStatus.onStatus(
                    if (
                        result.connectionResults.containsValue(NetworkTestCaseResult.OK) &&
                        result.networkResults.containsValue(NetworkTestCaseResult.OK)
                    ) {
                        NetworkVideoStatus.AVAILABLE
                    } else {
                        NetworkVideoStatus.NOT_AVAILABLE
                    }
                )
            }
            else -> {
                val test = thisObject as WebRtcStatusTest
                // The incoming map of preferred candidate types is handed to the adapter, not used
                // directly here.
                val preferredCandidates = values as Map<WebRtcUdpCandidateType, Boolean>
                val callback = CallbackAdapter(test, 9, preferredCandidates)

                // A new connection test is stored for every candidate type, not only the preferred
                // ones, before they all run with an empty results map.
                for (type in WebRtcUdpCandidateType.entries) {
                    test.connectionTests.put(type, WebRtcConnectionTest(type))
                }
                test.runConnectionTests(test.connectionTests, HashMap(), callback)
            }
        }
    }

    /**
     * A null exception means the check succeeded, so the session stays valid.
     */
    override fun onParseError(parseException: ParseException?) {
        val callback = thisObject as ParseCurrentUser.InitialSessionCheckCallback

        if (parseException != null) {
            val code = parseException.code
            // Error codes that mean the stored session is no longer valid
            if ((code == 206) || (code == 209) || (code == 251)) {
                callback.onResult(ParseCurrentUser.InitialSessionCheckResult.INVALID_SESSION)
            } else {
                // Any other error code still counts as a valid session, so only the three listed
                // codes produce INVALID_SESSION.
                callback.onResult(ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION)
            }
        } else {
            callback.onResult(ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION)
        }
    }

    /**
     * Sends one piece of a split message to the given jid, choosing between a direct plugin
     * registered for that jid and the hub's default plugin.
     */
    override fun sendSplitItem(item: AbstractItem<*>) {
        val jid = thisObject as Jid
        val hub = MonitorComm.getInstance().communicationHub
        val directPlugin = hub.plugins[jid]
        val logLevel = CommunicationHub.logLevel
        val logger = CommunicationHub.logger
        if (logLevel.isEnabled()) {
            logger.finest("Has direct plugin? $directPlugin")
        }

        // The direct plugin counts only if it is registered for this jid and reports itself
        // available for it.
        val hasDirectPlugin = directPlugin != null && directPlugin.isAvailableFor(jid)
        val defaultPlugin = hub.defaultPlugin
        // This flag is false only when there is no usable direct plugin and the default plugin's
        // inbound side is missing or not ready; it only controls the log line below, and sending
        // still goes ahead.
        var isAvailable = true
        if (!hasDirectPlugin) {
            val inbound = defaultPlugin.inbound
            if (inbound == null || !(inbound as CommunicationPluginInbound).isReady()) {
                isAvailable = false
            }
        }

        // The direct connection is used only for items that may travel over WebRTC
        val plugin = if (hasDirectPlugin && item.canSendThrough(TransportMethod.WEBRTC)) directPlugin!! else defaultPlugin
        if (!isAvailable && logLevel.isEnabled()) {
            logger.fine("Connection in $plugin is not available to sendMessage message.")
        }

        // The item must permit the chosen plugin's transport. For example, with a direct plugin
        // available but an item not allowed over WebRTC, the default plugin is chosen and its
        // transport is checked here; if that is refused, nothing is sent and two severe lines are
        // logged.
        val canSendThrough = item.canSendThrough(plugin.transportMethod)
        val method = plugin.transportMethod
        if (canSendThrough) {
            // Ping traffic is not logged
            val isPingRequest = item.asEnvelope().typeCase == PbComm.Envelope.TypeCase.RPCREQUEST &&
                item.asEnvelope().rpcRequest.rpcRequestCase == PbComm.RPCRequest.RpcRequestCase.PINGREQUEST
            val isPingResponse = item.asEnvelope().typeCase == PbComm.Envelope.TypeCase.RPCRESPONSE &&
                item.asEnvelope().rpcResponse.rpcResponseCase == PbComm.RPCResponse.RpcResponseCase.PINGRESPONSE
            if (!isPingRequest && !isPingResponse && logLevel.isEnabled()) {
                logger.fine("SND >>>> " + PBDebug.toDebugString(item.asEnvelope()) + "[" + method + "]")
            }
            val envelope = item.asEnvelope()
            val webRTCChannel = item.webRTCChannel
            val forceToSend = item.forceToSend()
            // The force flag and the WebRTC channel come from the item, so each piece chooses them
            // for itself.
            plugin.sendEnvelope(jid, forceToSend, envelope, webRTCChannel)
        } else {
            logger.severe("Not allowed to sendMessage message " + item + "through " + method + " to:" + jid)
            logger.severe("canSendThrough: " + item.canSendThrough(method) + ", isAvailableFor: " + plugin.isAvailableFor(jid))
        }
    }

    override fun onConfigFetched(config: RemoteConfigMap) {
        // The fetched config map is not passed on; the manager refreshes from its own remote
        // config access.
        DeviceStatsManager.refreshFromRemoteConfig(thisObject as DeviceStatsManager)
    }

    /**
     * A signaling error ends the test with ISSUE; otherwise the local session description is sent
     * through the test's signaling, with a handler built from the test that receives the send
     * result.
     */
    override fun onResult(description: WebRtcSessionDescription?, error: Exception?) {
        val test = thisObject as WebRtcNetworkTest
        if (error != null) {
            test.finish(NetworkTestCaseResult.ISSUE)
        } else {
            test.signaling.sendSessionDescription(description, ErrorResultHandler(2, test))
        }
    }

    override fun done(result: JSONObject, parseException: ParseException?) {
        when (caseIndex) {
            28 -> {
                val callback = thisObject as DevicesCloudCode.UpdateDeviceCallback

                // On error the stack trace is printed and the callback gets the same exception;
                // onSuccess is never called in that case.
                if (parseException != null) {
                    parseException.printStackTrace()
                    callback.onError(parseException)
                    return
                }

                // The device is parsed from the "result" object in the response; when parsing
                // yields null, the callback receives an error instead.
                val device = ParseDevice.fromJson(result.optJSONObject("result"))
                if (device == null) {
                    callback.onError(Exception("Invalid setDeviceName result"))
                    return
                }

                callback.onSuccess(device)
                return
            }
            else -> {

                val callback = thisObject as DevicesCloudCode.GetDevicesLatestActivityCallback
                if (parseException != null) {
                    callback.onError(parseException)
                    return
                }

                // The response's "result" array holds one entry per device, and entries that are
                // not JSON objects are skipped.
                val resultArr: JSONArray = result.optJSONArray("result")
                val returnArr = ArrayList<DevicesCloudCode.DeviceLastActivity>()

                for (i in 0 until resultArr.length()) {
                    val item = resultArr.optJSONObject(i)
                    if (item != null) {

                        val jid = Jid.parse(item.optString("jid"))

                        // The trailing Z in the pattern is a literal character, not a zone, so the
                        // zone is set to UTC explicitly to read the timestamps as UTC.
                        val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
                        format.timeZone = TimeZone.getTimeZone("UTC")

                        val date = item.optString("timestamp")

                        // -1 means the time is unknown; devices whose status is "ONLINE" always
                        // keep -1 and their timestamp is not parsed.
                        var time = -1L
                        if ("ONLINE" != item.optString("status")) {
                            try {
                                time = format.parse(item.optString("timestamp")).time
                            } catch (e: java.text.ParseException) {
                                // An unparseable timestamp leaves the time unknown (-1)
                            }
                        }

                        returnArr.add(DevicesCloudCode.DeviceLastActivity(jid, time))
                    }
                }

                callback.onSuccess(returnArr)
                return
            }
        }
    }

    /**
     * Returns true when the notification from senderJid has been handled: shown as a system
     * notification, or matched to a running monitoring session. The checks below run in order and
     * the first that applies decides the result.
     */
    override fun handleParentNotification(senderJid: Jid, messageText: String?): Boolean {
        var handledByParentStation = false
        val activity = thisObject as ParentStationActivity

        // With saved parent-station connections but a service that is neither running nor
        // prepared, the notification is shown to the user and nothing else happens.
        if (RestoreParentStation.hasConnectedParentStations()) {
            val isRunning = (Stations.ParentStation.isRunning() || Stations.ParentStation.prepared)

            if (isRunning.not()) {
                UserNotificationsManager.getInstance().showNotification(senderJid, messageText)
                return true
            }
        }

        // On the device-selection screen with no running monitoring, the notification is shown and
        // the app moves to the restoring-connection screen.
        val isOpenOnPageSelector = activity.findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.PSSelectDeviceFragment
        val hasServiceAnActiveMonitoring = Stations.ParentStation.isRunning()
        if (isOpenOnPageSelector && hasServiceAnActiveMonitoring.not()) {
            UserNotificationsManager.getInstance().showNotification(senderJid, messageText)
            activity.findNavController(R.id.nav_host_fragment).navigate(ActionOnlyNavDirections(R.id.action_global_restoringConnectionFragment))
            return true
        }

        if (Stations.ParentStation.isRunning()) {
            // The message text is compared with each connected station's monitoring id, and a
            // match also requires the station's remote jid to equal the sender.
            handledByParentStation = Stations.ParentStation.getParentStation().connectedStations.any { it.monitoringId == messageText && it.remoteJid == senderJid }

            if (handledByParentStation) {
                val session = Stations.ParentStation.getParentStation().connectedStations.first { it.monitoringId == messageText && it.remoteJid == senderJid }
                val parentStationController = Stations.ParentStation.getParentStation()
                val multiController = parentStationController.multiParentStation
                // In single-station view with more than one session, the view switches to the
                // matching session; in other cases the match is only reported through the return
                // value.
                if (multiController.displayType == PbAppState.ParentStationState.ParentStationDisplayType.SINGLE_STATION_VIEW) {
                    // The session count is read while holding the lock on the sessions collection.
                    val stationCount = synchronized(parentStationController.sessions) {
                        parentStationController.sessions.size
                    }
                    if (stationCount > 1) {
                        multiController.setCurrentSession(session)
                    }
                }
            }
        }

        // False when the service is not running, or when no connected station matches both the
        // sender and the monitoring id.
        return handledByParentStation
    }

}
