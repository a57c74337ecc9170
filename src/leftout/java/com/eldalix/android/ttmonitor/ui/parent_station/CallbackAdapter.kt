package com.eldalix.android.ttmonitor.ui.parent_station

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDialog

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.activity_log.ErrorResultHandler
import com.eldalix.android.ttmonitor.ui.dialogs.StopLullabiesPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizeAvatarFragment
import com.eldalix.ttm.backend.common.audio.AudioManager
import com.eldalix.ttm.backend.common.audio.OggRecorder
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback
import com.eldalix.ttm.backend.common.audio.files.OggFileWriter
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.cache.MemoryCache
import com.eldalix.ttm.backend.common.core.callbacks.Callbacks
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.callbacks.StringCallback
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.common.core.system.SystemBackgroundTaskRequest
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener
import com.eldalix.ttm.backend.common.devicestats.DeviceStatsManager
import com.eldalix.ttm.backend.common.helpers.GetPromotionsCallback
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.common.helpers.RemoteConfig
import com.eldalix.ttm.backend.common.helpers.RemoteConfigMap
import com.eldalix.ttm.backend.common.networking.NetworkTestCase
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseCallback
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatus
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcStatusTest
import com.eldalix.ttm.backend.common.scheduler.Scheduler
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInCallback
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.common.tasks.cloudaccount.ErrorCallbackWrapper
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration
import com.eldalix.ttm.backend.common.tasks.purchases.GetAvailableInAppPurchasesCallback
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService
import com.eldalix.ttm.backend.common.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderToReceiverSession
import com.eldalix.ttm.backend.common.tasks.xmpp.OriginalMonitorApi
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppConnectionType
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStopSessionCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StopMonitoringsResults

import java.io.IOException
import java.util.HashMap

import org.json.JSONObject

import pb.DeviceStats

/**
 * Shared implementation of several callback interfaces. [kind] selects the behaviour,
 * [primary] and [secondary] hold the values captured for it.
 */
class CallbackAdapter(val primary: Any?, val kind: Int, val secondary: Any?) :
  MultiParentStopSessionCallback, TabLayoutMediator.TabConfigurationStrategy, SimpleAudioManagerCallback,
  MulticastListener.MulticastListenerCallback, SystemBackgroundTaskRequest.SystemBackgroundTaskCallback,
  SafeListener.SafeListenerCallback, RemoteConfig.FetchRemoteConfigCallback, GetRemoteConfigCallback,
  NetworkTestCaseCallback, IParseFunctionCallback, CloudAccountLogInCallback, AbstractStation.EachStationCallback,
  OriginalMonitorApi.GetXmppServerCallback {

  /**
   * Behaviour depends on kind: 4, 6 and 10 are handled explicitly and every other kind broadcasts
   * a message to sessions. Each cast throws ClassCastException if the captured values or the item
   * don't match the kind.
   */
  override fun dispatch(item: Any?) {
    when (kind) {
      4 -> {
        val listener = item as AbstractNetworkStatusMonitor.Listener
        listener.onNetworkStatusChanged()
      }
      6 -> {
        val builder = primary as DeviceStats.CurrentStateMessage.Builder
        val `object` = secondary as JSONObject
        val customStatsProvider = item as DeviceStatsManager.CustomStatsProvider
        customStatsProvider.addCustomStats(builder, `object`)
      }
      10 -> {
        val name = primary as String
        val callback = secondary as MulticastListener.MulticastListenerCallback
        val listener = item as Scheduler.Listener
        listener.getScheduleId()
        listener.getScheduleId()
        // Listeners are forwarded only for the "scheduled_monitoring" name; for any other name
        // they are dropped.
        if ("scheduled_monitoring" == name) {
          callback.dispatch(listener)
        }
      }
      else -> {
        // A null jid means there is no origin to exclude, so the message goes to every session.
        val jid = primary as Jid?
        val message = secondary as AbstractMessage
        val session: AbstractConnectedSession = item as SenderToReceiverSession
        // Skip the session the message came from
        if (jid == null || jid != session.remoteJid) {
          session.sendMessage(message)
        }
      }
    }
  }

  override fun onXmppLoginInformation(
    host: String?,
    port: Int,
    connectionType: XmppConnectionType?,
    domain: String?
  ) {
    XmppLoginManager.login(
      primary as XmppLoginManager,
      secondary as XmppLoginManager.XmppLoginInformationCallback,
      host, port, connectionType, domain
    )
  }

  /**
   * A captured ParseException decides the outcome and the incoming error is ignored. Codes 202 and
   * 203 map to EMAIL_ALREADY_EXISTS, and any other code maps to LOG_IN_FAILED.
   */
  override fun onCloudAccountLogInError(error: CloudAccountLogInError?) {
    val parseException = primary as ParseException?
    val loginCallback = secondary as CloudAccountLogInCallback
    if (parseException != null) {
      val code = parseException.code
      if (code != 202 && code != 203) {
        loginCallback.onCloudAccountLogInError(CloudAccountLogInError.LOG_IN_FAILED)
      } else {
        loginCallback.onCloudAccountLogInError(CloudAccountLogInError.EMAIL_ALREADY_EXISTS)
      }
    } else {
      // Only a null error counts as success. The logged-in flag and analytics are set before the
      // caller is notified, so the callback already sees the logged-in state.
      if (error == null) {
        CloudAccount.setLoggedIn(true)
        val logger = AnalyticsEventLogger.getInstance()
        val params = HashMap<String, Any>()
        params["method"] = "create_family_account"
        logger.logEvent("login", params)
        // The premium registration event is logged in addition to the login event, not instead of
        // it.
        if (CloudAccount.isPremium()) {
          AnalyticsEventLogger.getInstance().logEvent("registration_premium")
        }
      }
      loginCallback.onCloudAccountLogInError(error)
    }
  }

  /**
   * status must be a Map. The captured stats and the result stats are combined into one
   * WebRtcStatus, which finishes the test.
   */
  override fun onWebRtcStatusTest(status: Any?) {
    val self: NetworkTestCase = primary as WebRtcStatusTest
    val capturedStats = secondary as Map<*, *>
    val resultStats = status as Map<*, *>
    self.finish(WebRtcStatus(capturedStats, resultStats))
  }

  override fun onRecorderError(error: Exception?) {
    when (kind) {
      2 -> {
        val callback = secondary as SimpleAudioManagerCallback
        AudioManager.notifyCallback(callback, error)
      }
      else -> {
        val recorder = primary as OggRecorder
        val callback = secondary as ErrorCallback
        val listeners: MainThreadListener<OggRecorder.AudioFileRecorderListener> = recorder.listeners
        // On error the recorder's counters and writer are left untouched.
        if (error != null) {
          Callbacks.callSafely(callback, error)
          listeners.notifyListeners(androidx.camera.core.processing.i_2(6))
        } else {
          // Counters are reset before the writer is opened. If OggFileWriter throws, they stay at
          // zero and isRecording keeps its previous value.
          recorder.recordedDuration = 0.0
          recorder.recordedSamples = 0L
          listeners.notifyListeners(androidx.camera.core.processing.i_2(7))
          try {
            recorder.fileWriter = OggFileWriter(recorder.file)
            // Set only after the writer was created, so a failed open never marks the recorder as
            // recording.
            recorder.isRecording = true
            Callbacks.callSafely(callback, null)
          } catch (ioException: IOException) {
            listeners.notifyListeners(androidx.camera.core.processing.i_2(8))
            Callbacks.callSafely(callback, ioException)
            ioException.printStackTrace()
          }
        }
      }
    }
  }

  /**
   * Runs under the request lock. An already finished request ignores the expiration.
   */
  override fun onExpiration() {
    val self = primary as SystemBackgroundTaskRequest
    val callback = secondary as SystemBackgroundTaskRequest.SystemBackgroundTaskCallback
    synchronized(self.lock) {
      if (!self.finished) {
        SystemBackgroundTaskRequest.LOGGER.info("expiration callback from platform " + self.taskName)
        callback.onExpiration()
        // The callback may end the task itself, so finished is checked again. This keeps end from
        // being called a second time here.
        if (!self.finished) {
          self.end()
        }
      }
    }
  }

  override fun onRemoteConfigMap(map: HashMap<*, *>?) {
    val onFetchRemoteConfigCallback = secondary as RemoteConfig.FetchRemoteConfigCallback
    val defaults = UserDefaults.getInstance()
    val `object` = JSONObject(map)
    // The map is stored as JSON text under "remote_config_cache" before the callback runs.
    defaults.setString("remote_config_cache", `object`.toString(), false)
    onFetchRemoteConfigCallback.onRemoteConfigFetched(RemoteConfigMap(map))
  }

  override fun onResult(result: StopMonitoringsResults, sessions: ImmutableList<*>) {
    val fragment = primary as ParentStationFragment
    val sessionsToStop = secondary as ImmutableList<*>

    // The progress dialog is dismissed and cleared before the results are stored.
    val dialog: AppCompatDialog? = fragment.progressDialog
    dialog?.dismiss()
    fragment.progressDialog = null
    fragment.viewModel.onSessionsStopped()
    fragment.stopMonitoringsResults = result

    // With no stop results this is false, and the sessions are stopped directly.
    val lullabyPlaying = result.stopResults.any { it.value.isLullabyPlaying }
    if (lullabyPlaying) {
      // While a lullaby plays, the sessions are not stopped here. The popup is shown only when
      // M1() returns true.
      if (fragment.M1()) {
        StopLullabiesPopupDialogFragment().M2(fragment.z1(), "StopLullabiesPopupDialogFragment")
      }
    } else {
      fragment.stopSessions(sessionsToStop)
    }
  }

  override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    val fragment = secondary as CustomizeAvatarFragment

    val ctx: Context = MyApp.appContext()
    // Only positions 0 to 3 are valid, and any other position throws. The tab count must therefore
    // not exceed four.
    val title = when (position) {
      0 -> ctx.getString(R.string.avatar_editor_skin_title)
      1 -> ctx.getString(R.string.avatar_editor_face_title)
      2 -> ctx.getString(R.string.avatar_editor_dress_title)
      3 -> ctx.getString(R.string.avatar_editor_accessories_title)
      else -> throw IndexOutOfBoundsException("Customization page at index $position does not exist.")
    }
    tab.text = title

    // Lock every tab except the first one for accounts without premium
    if (CloudAccount.isFreeAccount() && position != 0 && !fragment.stopButtonVisible) {
      val lockView = ImageView(fragment.requireContext())
      lockView.setImageResource(R.drawable.ic_premium_lock)
      (fragment.requireView() as ViewGroup).addView(lockView)
      // The overlay is handed on 100 ms later through the tab view's queue instead of being
      // handled immediately.
      tab.view.postDelayed(androidx.camera.core.processing.a_2(16, fragment, tab, lockView), 100L)
    }
  }

  override fun onRemoteConfigFetched(map: RemoteConfigMap?) {
    RemoteConfig.handlePromotions(primary as RemoteConfig, secondary as GetPromotionsCallback, map)
  }

  override fun onParseResult(result: JSONObject?, e: ParseException?) {
    when (kind) {
      11 -> {
        val callback = primary as ErrorCallback
        val currentStatusCallback = secondary as SimpleCallback
        CloudAccount.setCurrentStatus(result, e, ErrorCallbackWrapper(callback, 3), currentStatusCallback, true)
      }
      13 -> {
        val callback = primary as StringCallback
        val fallback = secondary as String
        if (e != null) {
          callback.onValue(fallback)
        } else {
          // Assumes a non-null result whenever e is null. optString returns an empty string for a
          // missing key, so a missing or empty "result" falls back as well.
          val value = result!!.optString("result")
          if (!value.isEmpty()) {
            callback.onValue(value)
          } else {
            callback.onValue(fallback)
          }
        }
      }
      14 -> {
        val callback = secondary as ErrorCallback
        if (e == null) {
          // In-app purchase sync starts only when the Parse call succeeded.
          CloudAccountSyncManager.instance.sync(
            CommonCloudAccountSyncItemConfiguration.IN_APP_PURCHASES,
            ErrorResultHandler(3, callback)
          )
        } else {
          callback.onComplete(e)
        }
      }
      else -> {
        val onGetAvailableInAppPurchasesCallback = secondary as GetAvailableInAppPurchasesCallback
        if (e != null) {
          onGetAvailableInAppPurchasesCallback.onResult(null, e)
        } else {
          // Only successful results are cached, for 1800000 ms (30 minutes), before they are
          // parsed. Errors go straight to the callback.
          MemoryCache.getInstance().put("getAvailableInAppPurchases", result, 1800000L, -1L)
          InAppPurchaseService.parseAvailableInAppPurchases(result, onGetAvailableInAppPurchasesCallback)
        }
      }
    }
  }
}
