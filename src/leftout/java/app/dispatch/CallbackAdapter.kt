/*
 * Implements many single-method callback interfaces in one class: camera config, futures, media3
 * listener sets, track selection, transport scheduling, in-app messaging, Tasks, consent, WebRTC
 * stats, preferences and toolbar menus. Each listener site creates an instance holding two
 * captured values, method and owner, plus an integer kind. The invoked callback casts the captured
 * values without checking them to the types it needs. Only the callbacks that serve more than one
 * purpose read kind: track info, preference change, critical section, preference click, listener
 * event and task continuation. Every other callback ignores kind and depends on its creator
 * passing the right pair, so a mismatch throws ClassCastException when the callback fires.
 */
package app.dispatch

import android.app.Activity
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraX
import androidx.camera.core.impl.Config
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.AudioAttributes
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.TrackGroup
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference

import com.android.tappytaps.faq.library.main.model.Article
import com.android.tappytaps.faq.library.main.model.Topic
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.common.base.MoreObjects
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigMetadataClient
import com.eldalix.android.ttmonitor.core.ads.ConsentDismissListener
import com.eldalix.android.ttmonitor.platform.platform_classes.AndroidHardwareDevice
import com.eldalix.android.ttmonitor.platform.platform_classes.FireBaseRemoteConfigProvider
import com.eldalix.android.ttmonitor.platform.platform_classes.webrtc.WebRtcStats
import com.eldalix.android.ttmonitor.platform.platform_classes.webrtc.WebRtcStatsRepeatedStatsLogger
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleNotificationsSettingsFragment
import com.eldalix.android.ttmonitor.ui.baby_station.scheduler.ScheduleSettingsFragment
import com.eldalix.android.ttmonitor.ui.debug_console.DebugConsoleFragment
import com.eldalix.android.ttmonitor.ui.help.FaqQuestionsListFragment
import com.eldalix.android.ttmonitor.ui.help.FaqTopicsListFragment
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.callbacks.StringCallback
import com.eldalix.ttm.backend.common.database.model.DbSchedulerTask
import com.eldalix.ttm.backend.common.helpers.GetRemoteConfigCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppDevice
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.IndependentRunNotificationsConfiguration

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Objects

import org.json.JSONArray
import org.json.JSONException
import org.webrtc.RTCStats
import org.webrtc.RTCStatsCollectorCallback
import org.webrtc.RTCStatsReport

/** Callback shared by many listeners; [kind] selects the action run on [method] and [owner]. */
@Suppress("UNCHECKED_CAST")
class CallbackAdapter(
    val method: Any?,
    val kind: Int,
    val owner: Any?
  ) : Config.OptionMatcher, CallbackToFutureAdapter.Resolver<Void>,
    ListenerSet.IterationFinishedEvent<Any?>, ListenerSet.Event<Any?>,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>, SynchronizationGuard.CriticalSection<Any?>,
    FirebaseInAppMessagingDisplay, Continuation<Any?, Any?>,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener, StringCallback,
    OnCompleteListener<Any?>, RTCStatsCollectorCallback,
    Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
    Toolbar.OnMenuItemClickListener {

  /**
   * Stores the market name on the device and persists it under device_market_name, and only then
   * calls onDone, so both writes are done before the callback runs.
   */
  override fun onResult(marketName: String) {
    val device = method as AndroidHardwareDevice
    val callback = owner as SimpleCallback
    device.marketName = marketName
    device.storage.putString("device_market_name", marketName)
    callback.onDone()
  }

  /**
   * Kind 13 calls DefaultTrackSelector.h with an IntArray owner. Every other kind calls
   * DefaultTrackSelector.i with a String owner. The result is cast to List<Nothing> to match the
   * factory's type parameter.
   */
  override fun b(rendererIndex: Int, group: TrackGroup, support: IntArray): List<Nothing> = when (kind) {
    13 -> DefaultTrackSelector.h(
      method as DefaultTrackSelector.Parameters, owner as IntArray, rendererIndex, group, support)
    else -> DefaultTrackSelector.i(
      rendererIndex, group, method as DefaultTrackSelector.Parameters, owner as String, support)
  } as List<Nothing>

  /**
   * Shows the loaded consent form on the captured activity, with a dismiss listener built from
   * that same activity and the consent information.
   */
  override fun c(form: ConsentForm) {
    val activity = method as Activity
    val information = owner as ConsentInformation
    form.show(activity, ConsentDismissListener(activity, information))
  }

  /**
   * The cast to Option<Any?> lets the wildcard option be passed to config.y, config.f and
   * builder.a.k together, so the builder gets the option alongside both values read from config.
   */
  override fun d(option: Config.Option<*>) {
    val builder = method as CaptureRequestOptions.Builder
    val config = owner as Config
    val typedOption = option as Config.Option<Any?>
    builder.a.k(typedOption, config.y(typedOption), config.f(typedOption))
  }

  override fun displayMessage(message: InAppMessage, callbacks: FirebaseInAppMessagingDisplayCallbacks) {
    val display = method as com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay
    val activity = owner as Activity
    // A message is taken only while display.K is null, so one that arrives while another is held
    // is ignored here. K and L are set together before b(activity) is called.
    if (display.K == null) {
      display.K = message
      display.L = callbacks
      display.b(activity)
    }
  }

  /**
   * Hands the completer and the CameraX instance to ProcessCameraProvider.a, then returns a fixed
   * label string as the resolver's result.
   */
  override fun f(completer: CallbackToFutureAdapter.Completer<Void>): Any? {
    val provider = method as ProcessCameraProvider
    ProcessCameraProvider.a(owner as CameraX, provider, completer)
    return "ProcessCameraProvider-initializeCameraX"
  }

  override fun g(preference: Preference, serializable: Serializable?): Boolean = when (kind) {
    // Kind 24 adds this device's id to, or removes it from, the JSON list of ids stored under
    // deviceListKey.
    24 -> {
      val device = owner as XmppDevice
      val enabled = serializable as Boolean
      // Creates the singleton under the class monitor when it is missing, so concurrent callers
      // create at most one instance.
      synchronized(IndependentRunNotificationsConfiguration::class.java) {
        if (IndependentRunNotificationsConfiguration.instance == null) {
          IndependentRunNotificationsConfiguration.instance = IndependentRunNotificationsConfiguration()
        }
      }
      val deviceId = device.descriptor.id
      val userDefaults: UserDefaults = IndependentRunNotificationsConfiguration.userDefaults
      val key = IndependentRunNotificationsConfiguration.deviceListKey
      var array: JSONArray
      try {
        // A missing value falls back to "[]" and unparsable JSON falls back to an empty array, so
        // a corrupt stored list is replaced by the write below.
        array = JSONArray(MoreObjects.firstNonNull(userDefaults.getString(key), "[]"))
      } catch (e: JSONException) {
        array = JSONArray()
      }
      if (!enabled) {
        // Disabling removes the first matching id only. Enabling appends the id only if it is
        // absent. For example, ["a","b"] stays unchanged when "b" is enabled and becomes ["a"]
        // when "b" is disabled.
        for (index in 0 until array.length()) {
          if (array.optString(index) == deviceId) {
            array.remove(index)
            break
          }
        }
      } else if ((0 until array.length()).none { array.optString(it) == deviceId }) {
        array.put(deviceId)
      }
      userDefaults.setString(key, array.toString(), false)
      // Both branches return true.
      true
    }
    else -> {
      // Every other kind stores the all-devices flag after prepareConfiguration runs. It then
      // calls O(!enabled) on each per-device checkbox, so each box receives the opposite of the
      // new flag.
      val devicePrefs = owner as ArrayList<CheckBoxPreference>
      val enabled = serializable as Boolean
      ScheduleNotificationsSettingsFragment.prepareConfiguration()
      val key = IndependentRunNotificationsConfiguration.allDevicesKey
      IndependentRunNotificationsConfiguration.userDefaults.setBoolean(key, enabled)
      for (devicePreference in devicePrefs) {
        devicePreference.O(!enabled)
      }
      true
    }
  }

  /**
   * Kind 15 passes the events to uploader.c.R. Every other kind makes one uploader.i.f call per
   * map entry, using the INVALID_PAYLOD reason and the entry's key.
   */
  override fun h(): Any? {
    when (kind) {
      15 -> {
        val uploader = method as Uploader
        val events = owner as Iterable<Nothing>
        uploader.c.R(events)
      }
      else -> {
        val uploader = method as Uploader
        val counts = owner as Map<*, *>
        for (entry in counts.entries) {
          // Each value must be an Int and is widened to Long, so an entry "x" to 3 gives one call
          // with 3L.
          val count = (entry.value as Int).toLong()
          val reason = LogEventDropped.Reason.INVALID_PAYLOD
          val key = entry.key as String
          uploader.i.f(count, reason, key)
        }
      }
    }
    // Returns null for every kind.
    return null
  }

  /**
   * Forwards the click together with the captured fragment and item. Kind 26 passes a scheduler
   * task, kind 28 an FAQ article and any other kind an FAQ topic.
   */
  override fun i(preference: Preference) {
    when (kind) {
      26 -> ScheduleSettingsFragment.onTaskPreferenceClick(
        method as ScheduleSettingsFragment, owner as DbSchedulerTask, preference)
      28 -> FaqQuestionsListFragment.onArticlePreferenceClick(
        method as FaqQuestionsListFragment, owner as Article, preference)
      else -> FaqTopicsListFragment.onTopicPreferenceClick(
        method as FaqTopicsListFragment, owner as Topic, preference)
    }
  }

  /**
   * For each analytics listener, method supplies the event time and owner the payload. Kinds 4, 5,
   * 6, 8 and 10 call no-argument listener methods and ignore both values.
   */
  override fun invoke(o: Any?) {
    when (kind) {
      3 -> {
        val time = method as AnalyticsListener.EventTime
        val parameters = owner as PlaybackParameters
        (o as AnalyticsListener).p(time, parameters)
      }
      4 -> (o as AnalyticsListener).s0()
      5 -> (o as AnalyticsListener).a0()
      6 -> (o as AnalyticsListener).e0()
      7 -> {
        val time = method as AnalyticsListener.EventTime
        val tracks = owner as Tracks
        (o as AnalyticsListener).W(time, tracks)
      }
      8 -> (o as AnalyticsListener).d0()
      9 -> {
        val time = method as AnalyticsListener.EventTime
        val metadata = owner as Metadata
        (o as AnalyticsListener).x(time, metadata)
      }
      10 -> (o as AnalyticsListener).i()
      11 -> {
        val time = method as AnalyticsListener.EventTime
        val size = owner as VideoSize
        val listener = o as AnalyticsListener
        // Kind 11 makes two calls on the same listener in order: c0 with the time and size, then
        // z0.
        listener.c0(time, size)
        listener.z0()
      }
      else -> {
        // Any kind outside 3 to 11 passes an AudioAttributes payload to b0.
        val time = method as AnalyticsListener.EventTime
        val attributes = owner as AudioAttributes
        (o as AnalyticsListener).b0(time, attributes)
      }
    }
  }

  /**
   * Kind 18 returns the result of handler.c, called with 0L, the task and the owner map. Every
   * other kind records the fetch outcome and returns the task unchanged.
   */
  override fun n(task: Task<Any?>): Any? = when (kind) {
    18 -> {
      val handler = method as ConfigFetchHandler
      handler.c(0L, task, owner as Map<String, String>)
    }
    else -> {
      val handler = method as ConfigFetchHandler
      val date = owner as Date
      // When r() is true, status -1 and the given date's millis are written while holding
      // metadataClient.b.
      if (task.r()) {
        val metadataClient: ConfigMetadataClient = handler.h
        synchronized(metadataClient.b) {
          metadataClient.a.edit().putInt("last_fetch_status", -1)
            .putLong("last_fetch_time_in_millis", date.time).apply()
        }
      } else {
        // A failed task with no exception changes nothing. A throttling exception calls h.g(), and
        // any other exception calls h.f().
        val exception = task.exception
        if (exception != null) {
          if (exception is FirebaseRemoteConfigFetchThrottledException) {
            handler.h.g()
          } else {
            handler.h.f()
          }
        }
      }
      task
    }
  }

  override fun o(task: Task<Any?>) {
    val provider = method as FireBaseRemoteConfigProvider
    val callback = owner as GetRemoteConfigCallback?
    if (task.r()) {
      val remoteConfig: FirebaseRemoteConfig = provider.remoteConfig
      remoteConfig.a()
      val values = FireBaseRemoteConfigProvider.collectValues(remoteConfig)
      provider.values = values
      callback?.onConfigLoaded(values)
    } else if (callback != null) {
      callback.onConfigLoaded(provider.values)
    }
  }

  /**
   * Returns true after forwarding the item along with the captured fragment and toolbar.
   */
  override fun onMenuItemClick(item: MenuItem): Boolean {
    DebugConsoleFragment.onToolbarMenuItemClick(method as DebugConsoleFragment, owner as Toolbar, item)
    return true
  }

  override fun onStatsDelivered(report: RTCStatsReport) {
    val stats = method as WebRtcStats
    val logger = owner as WebRtcStatsRepeatedStatsLogger
    val statsMap: Map<String, RTCStats> = report.statsMap
    // The delayed repost below happens after this loop, whatever the report holds, including an
    // empty map.
    for ((key, value) in statsMap) {
      val skipped = key.startsWith("RTCIceCandidate") || key.startsWith("RTCCodec")
          || key.startsWith("RTCCertificate")
      if (!skipped) {
        Objects.toString(value)
      }
    }
    // Collects the stats again after five seconds
    stats.handler.postDelayed(logger, 5000L)
  }

  /**
   * Wraps the flag set and collector.F into AnalyticsListener.Events and passes them, together
   * with the player, to m0.
   */
  override fun q(o: Any?, set: FlagSet) {
    val collector = method as DefaultAnalyticsCollector
    val player = owner as Player
    (o as AnalyticsListener).m0(player, AnalyticsListener.Events(set, collector.F))
  }
}
