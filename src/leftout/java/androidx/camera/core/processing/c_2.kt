/*
 * Bundles many unrelated callbacks into one class: each instance keeps three captured values, and
 * each interface method casts the slots it uses to the types its own callback expects before
 * handing them to the real handler. What each slot holds depends on where the instance was built,
 * so an instance must only be passed to the interface whose method matches its constructor
 * arguments; a mismatch fails with ClassCastException when the method runs. Only dispatch reads
 * selector, and the other methods ignore it. Nothing is changed after construction, so a single
 * instance can be invoked repeatedly with the same captured values.
 */
package androidx.camera.core.processing

import androidx.camera.core.DynamicRange
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference

import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.base.MoreObjects
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.eldalix.android.ttmonitor.ui.activity_log.ErrorResultHandler
import com.eldalix.android.ttmonitor.ui.parent_station.CallbackAdapter
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationErrorCallback
import com.eldalix.ttm.backend.common.comm.CommunicationProvider
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.core.cache.MemoryCache
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.core.utils.OptionalValue
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener
import com.eldalix.ttm.backend.common.helpers.GetPromotionsCallback
import com.eldalix.ttm.backend.common.networking.NetworkTest
import com.eldalix.ttm.backend.common.networking.NetworkTestCase
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseCallback
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.CommonCloudAccountSyncItemConfiguration
import com.eldalix.ttm.backend.common.tasks.cloudsettings.CloudSettings
import com.eldalix.ttm.backend.common.tasks.purchases.GetAvailableInAppPurchasesCallback
import com.eldalix.ttm.backend.common.tasks.purchases.InAppPurchaseService
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeCallback
import com.eldalix.ttm.backend.common.tasks.purchases.RedeemCodeError
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotions
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationsDiscoverer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationsDiscovererListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.InMonitoringActivityLogFunctionality
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStationListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationSettings
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStopReason
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySessionBackgroundOnlineMode

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.Executor

/**
 * Callback object shared by several call sites; the constructor captures the values each callback needs
 * and [selector] picks the behaviour of [dispatch].
 */
class c_2(
    @JvmField val selector: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val thirdArg: Any?
) : CallbackToFutureAdapter.Resolver<Any?>, SynchronizationGuard.CriticalSection<Any?>, Continuation<Any?, Any?>,
    Preference.OnPreferenceClickListener, NetworkTestCaseCallback, GetPromotionsCallback, IParseFunctionCallback,
    SafeListener.SafeListenerCallback, MulticastListener.MulticastListenerCallback, OptionalValue.Action {

    /**
     * Serves the multicast and safe listener callbacks. param0 is the listener being notified, and
     * selector picks which listener event is delivered with the captured values. Any selector
     * other than 7, 8 or 9 takes the background-online-mode branch, so an unexpected selector is
     * treated as that case.
     */
    override fun dispatch(param0: Any?) {
        when (selector) {
            7 -> (param0 as BabyStationsDiscovererListener).onStationsChanged(
                (firstArg as BabyStationsDiscoverer),
                (secondArg as ArrayList<*>),
                (thirdArg as ArrayList<*>),
            )
            8 -> {
                val functionality = firstArg as InMonitoringActivityLogFunctionality
                val model = secondArg as GeneralActivityLogEventModel
                val model1 = thirdArg as GeneralActivityLogEventModel
                val listener = param0 as InMonitoringActivityLogFunctionality.Listener
                // Copies the session's events before reversing them, so the reversal does not
                // reorder the list the session holds. The listener gets the events in the reverse
                // of their stored order.
                val events = ArrayList(functionality.sessionModel.events)
                Collections.reverse(events)
                listener.onActivityLogChanged(events, model, model1)
            }
            // The active sessions are read from the station when the listener is notified, not
            // when this callback was created.
            9 -> {
                val station = firstArg as MultiParentStation
                val session = secondArg as ParentToBabySession
                val reason = thirdArg as ParentStationStopReason
                (param0 as MultiParentStationListener).onSessionStopped(session, reason, station.activeSessions())
            }
            else -> ParentToBabySessionBackgroundOnlineMode.enterActiveMode(
                (firstArg as ParentToBabySessionBackgroundOnlineMode),
                (secondArg as ParentToBabySession),
                (thirdArg as CommunicationProvider),
                (param0 as ParentToBabySessionBackgroundOnlineMode.Listener),
            )
        }
    }

    /**
     * Receives the communication provider as param0 and forwards it, together with the captured
     * mode, session and focus state, to onAppFocusChanged.
     */
    override fun apply(param0: Any?) {
        ParentToBabySessionBackgroundOnlineMode.onAppFocusChanged((firstArg as ParentToBabySessionBackgroundOnlineMode), (secondArg as ParentToBabySession), (thirdArg as AppFocus.State), (param0 as CommunicationProvider))
    }

    /**
     * Builds the cloud request from the loaded promotions and the platform. If a memory-cached
     * result exists under the same key, it is delivered instead and no cloud call is made, so the
     * promotions just loaded go unused in that case.
     */
    override fun onPromotionsLoaded(p0: ArrayList<*>) {
        val service = firstArg as InAppPurchaseService
        val platform = secondArg as String
        val callback = thirdArg as GetAvailableInAppPurchasesCallback
        val params = HashMap<String, Any>()
        // JSONArray wraps the collection's elements, so an empty list is still sent as an empty
        // promotions array.
        params["promotions"] = JSONArray(p0)
        params["platform"] = platform
        val cached = MemoryCache.getInstance().get("getAvailableInAppPurchases")
        if (cached != null) {
            InAppPurchaseService.deliverAvailablePurchases(cached, callback)
        } else {
            // The adapter carries the service and the caller's callback, so the cloud reply can be
            // routed back to the caller.
            ParseCloud.callFunction("getAvailableInAppPurchases", params, CallbackAdapter(service, 15, callback), true)
        }
    }

    override fun onNetworkTestDone(p0: Any?) {
        val test = firstArg as NetworkTest
        val testCase = secondArg as NetworkTestCase
        val callback = thirdArg as NetworkTestCaseCallback
        // Removes the case from the running set before notifying, so the callback already sees the
        // test without this case. The result is passed on unchanged.
        test.runningTestCases.remove(testCase)
        callback.onNetworkTestDone(p0)
    }

    /**
     * Runs when CallbackToFutureAdapter asks this resolver to attach its completer. It hands a
     * kind-0 e task to the processor; that task sets up the renderer with the range and shader
     * provider, then completes or fails the future. The returned string only labels the future for
     * debugging and is not its result.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val processor = firstArg as DefaultSurfaceProcessor
        val range = secondArg as DynamicRange
        val provider = thirdArg as ShaderProvider
        processor.e(e(processor, range, provider, completer, 0), g(0))
        return "Init GlRenderer"
    }

    /**
     * Runs inside SynchronizationGuard, so the two calls on the scheduler's members happen in this
     * order within one guarded section. The section returns null. Instances with selector 1 are
     * built by the kind-2 branch of e, which supplies the decorated event.
     */
    override fun execute(): Any? {
        val scheduler = firstArg as DefaultScheduler
        val context = secondArg as TransportContext
        val event = thirdArg as EventInternal
        scheduler.d.g2(context, event)
        scheduler.a.a(context, 1)
        return null
    }

    /**
     * Continuation over the fetched and active config tasks, and p0 itself is not read. Every path
     * that does not pass the fetched task's r() check with a non-null n() result ends in a task of
     * false.
     */
    override fun then(p0: Task<Any?>): Any? {
        val config = firstArg as FirebaseRemoteConfig
        val fetchedTask = secondArg as Task<*>
        val activeTask = thirdArg as Task<*>
        if (fetchedTask.r() && fetchedTask.n() != null) {
            val fetched = fetchedTask.n() as ConfigContainer
            // An active task that fails its r() check, or holds a null container, does not stop
            // activation.
            if (activeTask.r()) {
                val active = activeTask.n() as ConfigContainer?
                // Nothing to activate when the fetched config is the active one.
                if (active != null && fetched.c.equals(active.c)) {
                    return Tasks.forResult(false)
                }
            }
            // The put step and its follow-up are chained on the cache client's executor; the last
            // step is chained with config.b and an a_2 built from the config.
            val cacheClient: ConfigCacheClient = config.d
            val executor: Executor = cacheClient.a
            val putTask = Tasks.c(com.google.common.util.concurrent.a_2(cacheClient, 2, fetched), executor)
                .t(executor, androidx.media3.exoplayer.trackselection.a_2(cacheClient, fetched))
            return putTask.i(config.b, com.google.firebase.remoteconfig.a_2(config))
        }
        return Tasks.forResult(false)
    }

    /**
     * Click handler that ignores the clicked preference and firstArg. It stores the switch's p0
     * value as audioNotificationEnabled in the parent station settings and passes the same value
     * to the tune list.
     */
    override fun i(preference: Preference) {
        val enabledPreference: TwoStatePreference = secondArg as SwitchPreference
        val tunePreference: Preference = thirdArg as ListPreference
        val enabled = enabledPreference.p0
        val settings: ParentStationSettings = ParentStation.settings
        settings.store.put("audioNotificationEnabled", enabled)
        tunePreference.G(enabledPreference.p0)
    }

    /**
     * On success, logs free_promotion, records the code in the used_codes cloud setting, then
     * syncs cloud settings. The caller's callback is handed to the sync's error handler rather
     * than called directly. On failure, the error message is mapped to a RedeemCodeError.
     */
    override fun onRedeemResult(param0: JSONObject?, param1: ParseException?) {
        val service = firstArg as InAppPurchaseService
        val callback = secondArg as RedeemCodeCallback
        val code = thirdArg as String
        if (param1 == null) {
            val promotions = Promotions.getInstance()
            AnalyticsEventLogger.getInstance().tracker.logEvent("free_promotion", code)
            val cloudSettings: CloudSettings = promotions.cloudSettings
            var usedCodes: JSONArray
            try {
                // A missing setting falls back to "[]". Text that cannot be parsed resets the list
                // to empty, so the write below stores only this code.
                usedCodes = JSONArray(MoreObjects.firstNonNull(cloudSettings.getString("used_codes"), "[]") as String)
            } catch (e2: JSONException) {
                usedCodes = JSONArray()
            }
            var alreadyUsed = false
            // The linear scan keeps used_codes free of duplicates: with ["A"], redeeming "A"
            // leaves ["A"], while redeeming "B" gives ["A","B"].
            for (i in 0 until usedCodes.length()) {
                if (usedCodes.optString(i) == code) {
                    alreadyUsed = true
                    break
                }
            }
            if (!alreadyUsed) {
                usedCodes.put(code)
            }
            // Written back even when unchanged, before the sync is started.
            cloudSettings.putString("used_codes", usedCodes.toString())
            val errorCallback = ParentStationErrorCallback(service, 2, callback)
            CloudAccountSyncManager.instance.sync(CommonCloudAccountSyncItemConfiguration.CLOUD_SETTINGS,
                ErrorResultHandler(3, errorCallback))
            return
        }
        // The message must match exactly; any other text maps to FAILED.
        val error = when (param1.message!!) {
            "code_already_used" -> RedeemCodeError.CODE_ALREADY_USED
            "unknown_code" -> RedeemCodeError.UNKNOWN_CODE
            "expired" -> RedeemCodeError.EXPIRED
            "subscription_already_active" -> RedeemCodeError.SUBSCRIPTION_ALREADY_ACTIVE
            else -> RedeemCodeError.FAILED
        }
        callback.onError(error)
    }
}
