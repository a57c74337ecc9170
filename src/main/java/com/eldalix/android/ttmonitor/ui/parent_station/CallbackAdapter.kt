/*
 * Implements many single-method callback interfaces in one class, so one object can be passed
 * wherever any of them is expected. Each callback reads what it needs from primary and secondary
 * and casts those values to the types that callback expects. The methods shared by several
 * interfaces (call, onError, done) choose their branch by kind. When a callback fires, the adapter
 * forwards its argument to a backend manager, to listeners or to a callback held in secondary. The
 * class keeps no state beyond the three constructor values, and a kind that does not match the
 * stored values fails with ClassCastException at the first cast.
 */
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
import com.eldalix.ttm.backend.common.core.network.status.NetworkStatus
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
  MulticastListener.MulticastListenerCallback<Any?>, SystemBackgroundTaskRequest.SystemBackgroundTaskCallback,
  SafeListener.SafeListenerCallback<Any?>, RemoteConfig.FetchRemoteConfigCallback, GetRemoteConfigCallback,
  NetworkTestCaseCallback, IParseFunctionCallback, CloudAccountLogInCallback, AbstractStation.EachStationCallback<Any?>,
  OriginalMonitorApi.GetXmppServerCallback {

  /**
   * accept forwards to call, so iterating stations goes through the same kind dispatch as the
   * multicast and safe-listener callbacks.
   */
  override fun accept(session: Any?) = call(session)

  /**
   * kind 4 notifies a network status listener, 6 adds custom device stats, 10 forwards scheduler
   * listeners, and any other kind relays a message to a sender-to-receiver session.
   */
  override fun call(item: Any?) {
    when (kind) {
      4 -> {
        val listener = item as AbstractNetworkStatusMonitor.NetworkStatusListener
        listener.onNetworkStatusChanged(primary as NetworkStatus)
      }
      6 -> {
        val builder = primary as DeviceStats.CurrentStateMessage.Builder
        val json = secondary as JSONObject
        val customStatsProvider = item as DeviceStatsManager.CustomStatsProvider
        customStatsProvider.addCustomStats(builder, json)
      }
      10 -> {
        val name = primary as String
        val callback = secondary as MulticastListener.MulticastListenerCallback<Any?>
        val listener = item as Scheduler.Listener
        // Only listeners for the name "scheduled_monitoring" reach the wrapped callback; for any
        // other name the item is dropped.
        if ("scheduled_monitoring" == name) {
          callback.call(listener)
        }
      }
      else -> {
        // With a null jid the message is sent to every session passed in; otherwise only sessions
        // whose remoteJid differs from jid receive it.
        val jid = primary as Jid?
        val message = secondary as AbstractMessage<*>
        val session: AbstractConnectedSession<*> = item as SenderToReceiverSession<*>
        // Skip the session the message came from
        if (jid == null || jid != session.remoteJid) {
          session.sendMessage(message)
        }
      }
    }
  }

  override fun onXmppServer(
    host: String?,
    port: Int,
    connectionType: XmppConnectionType?,
    domain: String?
  ) {
    // Passes the resolved host, port, connection type and domain to XmppLoginManager.login,
    // together with the manager and login callback stored at construction.
    XmppLoginManager.login(
      primary as XmppLoginManager,
      secondary as XmppLoginManager.XmppLoginInformationCallback,
      host, port, connectionType, domain
    )
  }

  /**
   * primary holds an exception from an earlier step. When it is set, the error argument is
   * ignored: code 202 or 203 is reported as emailAlreadyExists and any other code as logInFailed.
   * For example, code 202 gives emailAlreadyExists and code 101 gives logInFailed.
   */
  override fun onLogInResult(error: CloudAccountLogInError?) {
    val parseException = primary as ParseException?
    val loginCallback = secondary as CloudAccountLogInCallback
    if (parseException != null) {
      val code = parseException.code
      if (code != 202 && code != 203) {
        loginCallback.onLogInResult(CloudAccountLogInError.logInFailed)
      } else {
        loginCallback.onLogInResult(CloudAccountLogInError.emailAlreadyExists)
      }
    } else {
      if (error == null) {
        // On success, account listeners are notified and the analytics events are logged before
        // the wrapped callback below receives the result.
        CloudAccount.listeners.dispatch { it.onAccountChanged() }
        val logger = AnalyticsEventLogger.getInstance()
        val params = HashMap<String, Any>()
        params["method"] = "create_family_account"
        logger.logEvent("login", params)
        // registration_premium is logged in addition to the login event, and only when the current
        // account is premium.
        if (CloudAccount.isCurrentPremium()) {
          AnalyticsEventLogger.getInstance().logEvent("registration_premium")
        }
      }
      // In this branch the wrapped callback receives the original error unchanged, whether it is
      // null or not.
      loginCallback.onLogInResult(error)
    }
  }

  override fun onStatusResult(status: Any?) {
    // Combines the stats stored earlier (secondary) with the stats delivered in this result into
    // one WebRtcStatus and finishes the test with it; both values must be Maps or the cast throws.
    val test: NetworkTestCase = primary as WebRtcStatusTest
    val capturedStats = secondary as Map<*, *>
    val resultStats = status as Map<*, *>
    test.finish(WebRtcStatus(capturedStats, resultStats))
  }

  /**
   * kind 2 hands the error to AudioManager so it can notify the stored audio callback; every other
   * kind treats this call as the outcome of starting an OggRecorder recording.
   */
  override fun onError(error: Exception?) {
    when (kind) {
      2 -> {
        val callback = secondary as SimpleAudioManagerCallback
        AudioManager.getInstance().notifyCallback(callback, error)
      }
      else -> {
        val recorder = primary as OggRecorder
        val callback = secondary as ErrorCallback
        val listeners: MainThreadListener<OggRecorder.AudioFileRecorderListener> = recorder.listeners
        // A non-null error aborts the start: the callback gets the error, listeners hear
        // onRecordingAborted, and no file writer is created.
        if (error != null) {
          Callbacks.call(callback, error)
          listeners.notifyListeners { it.onRecordingAborted() }
        } else {
          // Listeners are told the recording started before the file writer is opened. If
          // OggFileWriter throws, they see onRecordingStarted followed by onRecordingAborted, and
          // recording is not set to true.
          recorder.recordedMillis = 0L
          listeners.notifyListeners { it.onRecordingStarted() }
          try {
            recorder.fileWriter = OggFileWriter(recorder.tempFile)
            recorder.recording = true
            Callbacks.call(callback, null)
          } catch (ioException: IOException) {
            listeners.notifyListeners { it.onRecordingAborted() }
            Callbacks.call(callback, ioException)
            ioException.printStackTrace()
          }
        }
      }
    }
  }

  override fun onExpired() {
    val request = primary as SystemBackgroundTaskRequest
    val callback = secondary as SystemBackgroundTaskRequest.SystemBackgroundTaskCallback
    // ended is checked under request.lock, so expiration is handled at most once among callers
    // that use this lock. It is checked again after the callback because the callback may already
    // have finished the request; finish is called only if it has not.
    synchronized(request.lock) {
      if (!request.ended) {
        SystemBackgroundTaskRequest.logger.info("expiration callback from platform " + request.description)
        callback.onExpired()
        if (!request.ended) {
          request.finish()
        }
      }
    }
  }

  /**
   * The fetched map is cached as JSON text under "remote_config_cache" before the wrapped callback
   * receives it as a RemoteConfigMap; an empty map is stored as "{}".
   */
  override fun onRemoteConfigLoaded(map: HashMap<String, String>) {
    val onFetchRemoteConfigCallback = secondary as RemoteConfig.FetchRemoteConfigCallback
    val defaults = UserDefaults.getInstance()
    val json = JSONObject(map)
    defaults.storeValue("remote_config_cache", json.toString(), false)
    onFetchRemoteConfigCallback.onConfigFetched(RemoteConfigMap(map))
  }

  /**
   * Dismisses and clears the progress dialog, stores the results on the fragment and tells the
   * view model the sessions were stopped. It then decides whether the sessions still have to be
   * stopped.
   */
  override fun onResult(result: StopMonitoringsResults, sessions: ImmutableList<*>) {
    val fragment = primary as ParentStationFragment
    val sessionsToStop = secondary as ImmutableList<*>

    val dialog: AppCompatDialog? = fragment.progressDialog
    dialog?.dismiss()
    fragment.progressDialog = null
    fragment.viewModel.onSessionsStopped()
    fragment.stopMonitoringsResults = result

    // True if any stop result asks to stop a lullaby player; with an empty result map it is false,
    // and the sessions are stopped directly.
    val lullabyPlaying = result.stopResults.any { it.value.askToStopLullabyPlayer }
    if (lullabyPlaying) {
      // While a lullaby plays, the sessions are not stopped here. The popup is shown only when
      // the fragment is added.
      if (fragment.isAdded) {
        StopLullabiesPopupDialogFragment().show(fragment.childFragmentManager, "StopLullabiesPopupDialogFragment")
      }
    } else {
      // sessionsToStop comes from the constructor, not from the sessions argument, which this
      // method does not read.
      fragment.stopSessions(sessionsToStop)
    }
  }

  /**
   * Positions 0 to 3 map to the skin, face, dress and accessories titles; any other position
   * throws IndexOutOfBoundsException, so the mediator must not supply more than four tabs.
   */
  override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    val fragment = secondary as CustomizeAvatarFragment

    val ctx: Context = MyApp.appContext()
    val title = when (position) {
      0 -> ctx.getString(R.string.avatar_editor_skin_title)
      1 -> ctx.getString(R.string.avatar_editor_face_title)
      2 -> ctx.getString(R.string.avatar_editor_dress_title)
      3 -> ctx.getString(R.string.avatar_editor_accessories_title)
      else -> throw IndexOutOfBoundsException("Customization page at index $position does not exist.")
    }
    tab.text = title

    // Lock every tab except the first one for accounts without premium
    if (CloudAccount.isFreemium() && position != 0 && !fragment.stopButtonVisible) {
      // The lock icon is added to the fragment's root view, which must be a ViewGroup for the cast
      // to succeed.
      val lockView = ImageView(fragment.requireContext())
      lockView.setImageResource(R.drawable.ic_premium_lock)
      (fragment.requireView() as ViewGroup).addView(lockView)
      // Positioning runs 100 ms later, because it reads both views' widths, which are only set
      // after layout. For example, a tab at x=200 with width 120 and an icon of width 24 gives an
      // icon x of 296, aligned with the tab's top edge.
      tab.view.postDelayed({ lockView.x = tab.view.x + tab.view.width - lockView.width; lockView.y = tab.view.y }, 100L)
    }
  }

  override fun onConfigFetched(map: RemoteConfigMap) {
    // Passes the fetched config to RemoteConfig.handlePromotions, together with the RemoteConfig
    // instance and promotions callback stored at construction.
    RemoteConfig.handlePromotions(primary as RemoteConfig, secondary as GetPromotionsCallback, map)
  }

  /**
   * kind 11 hands the login response to CloudAccount.handleLogInResult, 13 yields a string, 14
   * syncs the cloud account, and any other kind handles the available in-app purchases.
   */
  override fun done(result: JSONObject?, e: ParseException?) {
    when (kind) {
      11 -> {
        val callback = primary as ErrorCallback
        val currentStatusCallback = secondary as SimpleCallback
        CloudAccount.handleLogInResult(result, e, ErrorCallbackWrapper(callback, 3), currentStatusCallback, true)
      }
      13 -> {
        val callback = primary as StringCallback
        val fallback = secondary as String
        // The fallback from secondary is returned on error, or when the "result" field is missing
        // or empty. For example, {"result":""} yields the fallback, while {"result":"abc"} yields
        // "abc".
        if (e != null) {
          callback.onValue(fallback)
        } else {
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
          // The cloud account item is synced only after a successful call, with the callback
          // wrapped in ErrorResultHandler; a failure goes straight to the callback without
          // syncing.
          CloudAccountSyncManager.instance.syncItem(
            CommonCloudAccountSyncItemConfiguration.CLOUD_ACCOUNT,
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
          // A successful response is cached under "getAvailableInAppPurchases" before it is
          // parsed; on error nothing is cached and the callback receives null together with the
          // exception.
          MemoryCache.getInstance().put("getAvailableInAppPurchases", result, 1800000L, -1L)
          InAppPurchaseService.parseAvailableInAppPurchases(result!!, onGetAvailableInAppPurchasesCallback)
        }
      }
    }
  }
}
