/*
 * Implements many callback interfaces from camera, media, Firebase, data-transport, reactive and
 * app-level APIs in one class, and routes each callback to behaviour chosen by the integer kind
 * fixed at construction, applied to the captured target. Each overridden method first casts
 * target, and usually its arguments, to the types the chosen branch expects, so pairing a kind
 * with the wrong target type throws ClassCastException only when the callback fires. A kind number
 * is meaningful only together with the interface it is called through: kind 3 handles a
 * test-device helper in accept but a camera context in apply. The class holds no mutable state of
 * its own; every change happens on the target or on the arguments.
 */
package androidx.camera.camera2.internal.compat.workaround

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.arch.core.util.Function
import androidx.camera.core.CameraX
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.utils.ContextUtil
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.CancellationSignal
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.fragment.app.SpecialEffectsController
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Log
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.exoplayer.video.VideoFrameReleaseHelper
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata

import com.google.android.datatransport.Event
import com.google.android.datatransport.Transport
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.internal.AnalyticsEventsManager
import com.google.firebase.inappmessaging.internal.CampaignCacheClient
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.MetricsLoggerClient
import com.google.firebase.inappmessaging.internal.ProgramaticContextualTriggers
import com.google.firebase.inappmessaging.internal.ProxyAnalyticsConnector
import com.google.firebase.inappmessaging.internal.RateLimitProto
import com.google.firebase.inappmessaging.internal.RateLimiterClient
import com.google.firebase.inappmessaging.internal.TestDeviceHelper
import com.google.firebase.inappmessaging.internal.injection.modules.ProgrammaticContextualTriggerFlowableModule
import com.google.firebase.inappmessaging.model.TriggeredInAppMessage
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.internal.firebase.inappmessaging.v1.CampaignProto
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.eldalix.android.ttmonitor.activity.BaseFragmentActivity
import com.eldalix.android.ttmonitor.ui.purchase.ActivatePremiumGiftViewModel
import com.eldalix.android.ttmonitor.ui.purchase.BaseActivatePromotionDialogFragment
import com.eldalix.android.ttmonitor.ui.purchase.BaseActivatePromotionViewModel
import com.eldalix.android.ttmonitor.ui.purchase.BasePremiumFragment
import com.eldalix.android.ttmonitor.ui.purchase.DefaultPremiumFragment
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils
import com.eldalix.ttm.backend.common.comm.core.utils.Jid
import com.eldalix.ttm.backend.common.comm.messages.AbstractMessage
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.cloudaccount.synchronization.DeviceSyncState
import com.eldalix.ttm.backend.common.tasks.devices.DevicesCloudCode
import com.eldalix.ttm.backend.common.tasks.devices.GetFamilyDevicesCallback
import com.eldalix.ttm.backend.common.tasks.devices.ParseDevice
import com.eldalix.ttm.backend.common.tasks.gifts.RedeemPremiumGiftCallback
import com.eldalix.ttm.backend.common.tasks.gifts.RedeemPremiumGiftError
import com.eldalix.ttm.backend.common.tasks.purchases.SubscriptionVerificationResult
import com.eldalix.ttm.backend.common.tasks.purchases.VerifyPurchaseForSubscriptionCallback
import com.eldalix.ttm.backend.common.tasks.referrals.GetReferralIdCallback
import com.eldalix.ttm.backend.common.tasks.stations.AbstractStation
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderStation
import com.eldalix.ttm.backend.common.tasks.stations.sender.SenderToReceiverSession
import com.eldalix.ttm.backend.common.video.FpsCounter
import com.eldalix.ttm.backend.common.video.VideoCondition
import com.eldalix.ttm.backend.common.video.VideoConditionMeterListener
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectorListener
import com.eldalix.ttm.backend.monitors.notifications.MonitoringNotificationsProcessingListener
import com.eldalix.ttm.backend.monitors.notifications.UserNotificationsManager
import com.eldalix.ttm.backend.monitors.tasks.hotels.GetPlacesInfoCallback
import com.eldalix.ttm.backend.monitors.tasks.hotels.HotelsCloudCode

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

import java.io.File
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import me.saket.bettermovementmethod.BetterLinkMovementMethod

import okhttp3.Call
import okhttp3.EventListener

import org.json.JSONException
import org.json.JSONObject

// Shared callback implementation; [kind] selects the behaviour and [target] is the captured object.
class DispatchCallback(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : CallbackToFutureAdapter.Resolver<Any?>,
    Function<Any?, Any?>,
    InputConnectionCompat.OnCommitContentListener,
    CancellationSignal.OnCancelListener,
    ListenerSet.Event<Any?>,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    VideoFrameReleaseHelper.DisplayHelper.Listener,
    BinarySearchSeeker.SeekTimestampConverter,
    SynchronizationGuard.CriticalSection<Any?>,
    AccessibilityViewCommand,
    CanvasCompat.CanvasOperation,
    Deferred.DeferredHandler<Any?>,
    Continuation<Any?, Any?>,
    Predicate<Any?>,
    io.reactivex.functions.Function<Any?, Any?>,
    FlowableOnSubscribe<Any?>,
    ProgramaticContextualTriggers.Listener,
    MetricsLoggerClient.EngagementMetricsLoggerInterface,
    SuccessContinuation<Any?, Any?>,
    MonitoringNotificationsProcessingListener.UpdateActiveMonitoring, Consumer<Any?>,
    RedeemPremiumGiftCallback,
    BetterLinkMovementMethod.OnLinkClickListener,
    Toolbar.OnMenuItemClickListener,
    IParseFunctionCallback,
    AbstractStation.EachStationCallback<Any?>,
    SafeListener.SafeListenerCallback<Any?>, EventListener.Factory {

    /**
     * For every kind other than 5 to 8 the else branch runs, so any unlisted kind reaches
     * onMotionDetected with the target passed untyped, possibly null. Each branch casts before
     * notifying, and a mismatched pairing throws before any listener sees a call.
     */
    override fun call(p0: Any?) {
        when (kind) {
            5 -> {
                target as AbstractMessage

                p0 as SenderToReceiverSession
                // The check guards only the log call, so the message string that embeds the
                // target's toString is built only when fine logging is on; the send below happens
                // either way.
                if (SenderStation.logFilter.isLoggable()) {
                    SenderStation.logger.fine("Sending message $target")
                }
                p0.sendMessage(target)
            }
            6 -> {
                target as FpsCounter
                p0 as FpsCounter.Listener
                // The rate is read from the counter when this runs, not at construction, so each
                // listener receives the counter's current value.
                p0.onFpsChanged(target.currentFps)
            }
            7 -> {
                target as VideoCondition
                p0 as VideoConditionMeterListener
                p0.onVideoConditionChanged(target)
            }
            8 -> {
                target as CameraMotionDetector.MotionState
                p0 as CameraMotionDetectorListener
                p0.onMotionStateChanged(target)
            }

            else -> {
                p0 as CameraMotionDetectorListener
                p0.onMotionDetected(target)
            }
        }
    }

    /**
     * Kinds 0 to 3 are handled explicitly, and every other kind falls into the campaign branch at
     * the end, which requires a non-null Boolean argument.
     */
    override fun accept(p0: Any?) {
        when (kind) {
            0 -> {
                target as FirebaseInAppMessaging
                p0 as TriggeredInAppMessage
                val display = target.d
                // When target.d is null, nothing is displayed and no callbacks object is created;
                // the triggered message is dropped without error.
                if (display != null) {
                    val inAppMessage = p0.a
                    val triggeringEvent = p0.b
                    val factory = target.a
                    // A fresh DisplayCallbacksImpl is built for every displayed message from the
                    // seven values on target.a plus this message and its triggering event, so no
                    // callbacks object is reused between messages.
                    display.displayMessage(
                        inAppMessage,
                        DisplayCallbacksImpl(
                            factory.a,
                            factory.b,
                            factory.c,
                            factory.d,
                            factory.e,
                            factory.f,
                            factory.g,
                            inAppMessage,
                            triggeringEvent
                        )
                    )
                }
            }
            // Kind 1 passes the consumed value unchanged to the completion source's b.
            1 -> {
                (target as TaskCompletionSource<Any?>).b(p0)
            }
            2 -> {
                target as AnalyticsEventsManager
                p0 as FetchEligibleCampaignsResponse
                // The set removes duplicates across all campaigns: two campaigns both triggered by
                // event "x" contribute a single entry.
                val contextualTriggers = HashSet<String>()
                val campaigns: List<CampaignProto.ThickContent> =
                    p0.messagesList

                for (campaign in campaigns) {
                    for (
                    condition in
                    campaign.triggeringConditionsList
                    ) {
                        // TextUtils.isEmpty is true for both null and "", so conditions without an
                        // event name are skipped instead of adding an empty trigger.
                        if (!TextUtils.isEmpty(condition.event.name)) {
                            // Keep a unique set of events
                            contextualTriggers.add(condition.event.name)
                        }
                    }
                }
                contextualTriggers.size
                contextualTriggers.toString()
                // The complete set is passed once, after every campaign has been scanned; a
                // response with no campaigns passes an empty set.
                target.c.a(contextualTriggers)
            }
            3 -> {
                target as TestDeviceHelper
                p0 as FetchEligibleCampaignsResponse
                // Once b is true, which is set further down when a test campaign is seen, every
                // later response returns here, so neither the counter nor the stored flags change
                // again.
                if (target.b) {
                    return
                }

                // While c is true, each response increments d; the response that brings d to 5
                // clears c and writes false under "fresh_install" through a.b, after which
                // counting stops. Starting from 0, that happens on the fifth response.
                if (target.c) {
                    target.d++
                    if (target.d >= 5) {
                        target.c = false
                        target.a.b("fresh_install", false)
                    }
                }

                // The return inside forEach is a non-local return from accept, so scanning stops
                // at the first test campaign and "test_device" is written at most once per
                // response.
                p0.messagesList.forEach {
                    if (it.isTestCampaign) {
                        target.b = true
                        target.a.b("test_device", true)
                        return
                    }
                }
            }
            else -> {
                target as CampaignProto.ThickContent
                // The cast to a non-null Boolean throws if the argument is null.
                val alreadyImpressed = p0 as Boolean

                if (target.payloadCase == CampaignProto.ThickContent.PayloadCase.VANILLA_PAYLOAD) {
                    String.format(
                        "Already impressed campaign %s ? : %s",
                        target.vanillaPayload.campaignName,
                        alreadyImpressed
                    )
                } else if (target.payloadCase == CampaignProto.ThickContent.PayloadCase.EXPERIMENTAL_PAYLOAD) {
                    String.format(
                        "Already impressed experiment %s ? : %s",
                        target.experimentalPayload.campaignName,
                        alreadyImpressed
                    )
                }
            }
        }
    }

    override fun apply(p0: Any?): Any? {
        return when (kind) {
            // The shared ProcessCameraProvider.g instance is updated in place with the CameraX
            // argument and a value derived from the context, then returned itself, so every caller
            // gets the same object and a later call overwrites both fields.
            3 -> {
                target as Context
                p0 as CameraX
                ProcessCameraProvider.g.f = p0
                ProcessCameraProvider.g.h = ContextUtil.a(target)
                ProcessCameraProvider.g
            }
            else -> {
                // Returns whatever the chain on target.a produces, continued with an object built
                // from this client, the number 4 and the rate limit.
                target as RateLimiterClient
                p0 as RateLimitProto.RateLimit
                target.a.a(p0)
                    .e(com.google.firebase.inappmessaging.internal.b_2(target, 4, p0))
            }
        }
    }

    /**
     * Returns false without changing anything when G is false; otherwise it picks the next state,
     * requests it through behavior.a and returns true.
     */
    override fun b(bottomSheet: View?): Boolean {
        target as BottomSheetDragHandleView
        if (!target.G) {
            return false
        }
        val behavior = target.E
        val isAtHalfExpandedStateAccessible =
            !behavior.b
        val originalState = behavior.L
        // Worked cases: collapsed moves to half-expanded when reachable, else to expanded;
        // expanded moves to half-expanded when reachable, else to collapsed; any other state moves
        // to collapsed when H is false and to the expanded default when H is true.
        var updatedState: Int = BottomSheetBehavior.STATE_EXPANDED
        if (originalState == BottomSheetBehavior.STATE_COLLAPSED) {
            if (isAtHalfExpandedStateAccessible) {
                updatedState = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        } else if (originalState == BottomSheetBehavior.STATE_EXPANDED) {
            updatedState = if (isAtHalfExpandedStateAccessible) {
                BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        } else if (!target.H) {
            updatedState = BottomSheetBehavior.STATE_COLLAPSED
        }

        behavior.a(updatedState)
        return true
    }

    /**
     * The activity serves only as the toast's context; the method returns true whether monitoring
     * was resumed or blocked.
     */
    override fun updateActiveMonitoring(p0: Jid?, p1: String?): Boolean {
        val act = target as BaseFragmentActivity

        // When resuming is blocked, the identifier and name are not forwarded anywhere; the user
        // only sees the long toast.
        if (!AppSession.getInstance().isResumeMonitoringBlocked()) {
            UserNotificationsManager.getInstance().resumeMonitoring(p0, p1)
        } else {
            Toast.makeText(
                act,
                com.eldalix.android.bibino.R.string.cannot_resume_monitoring_toast,
                Toast.LENGTH_LONG
            ).show()
        }

        return true
    }

    /**
     * The Call argument is ignored: every call gets the same listener instance, so any state it
     * keeps is shared by all calls.
     */
    override fun create(call: Call): EventListener {

        val listener: EventListener = target as EventListener
        return listener
    }

    override fun timeUsToTargetTime(p0: Long): Long {
        // Multiplying before dividing keeps sub-second precision: with e = 44100 and 2,000,000
        // microseconds, the product divided by 1,000,000 gives 88,200, which is then bounded to 0
        // through j - 1.
        target as FlacStreamMetadata
        // Microseconds to sample index, clamped to the last sample
        return androidx.media3.common.util.Util.j(p0 * target.e / 1000000L, 0L, target.j - 1L)
    }

    /**
     * Every branch returns a descriptive tag string that includes the target's toString; the
     * completer is stored or linked before the tag is returned.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (kind) {
            0 -> {
                target as WaitForRepeatingRequestStart
                // The completer is kept on target.d; nothing in this branch completes it.
                target.d = completer
                "WaitForRepeatingRequestStart[$target]"
            }
            1 -> {
                target as DeferrableSurface
                // The assignment is made while holding target.a's monitor, so it is ordered with
                // any other code that synchronizes on the same object.
                synchronized(target.a) {
                    target.d = completer
                }
                "DeferrableSurface-termination($target)"
            }
            else -> {
                target as ListenableFuture<*>
                // Links the target future to the completer through Futures.i, passing false,
                // Futures.a and the executor from CameraXExecutors.a().
                Futures.i(
                    false,
                    target,
                    Futures.a,
                    completer,
                    CameraXExecutors.a()
                )
                "nonCancellationPropagating[$target]"
            }
        }
    }

    override fun run(canvas: Canvas?) {
        // Hands the target layout and the canvas, possibly null, to MaskableFrameLayout.a.
        MaskableFrameLayout.a(target as MaskableFrameLayout, canvas)
    }

    /**
     * Kinds 11 and 13 return what the target call returns; kind 12 and every other kind act only
     * through side effects and return null.
     */
    override fun execute(): Any? {
        return when (kind) {
            11 -> {
                target as EventStore
                target.g()
            }
            12 -> {
                target as Uploader
                target.i.a()
                null
            }
            13 -> {
                target as ClientHealthMetricsStore
                target.e()
            }
            else -> {
                target as WorkInitializer
                // Each item returned by target.b.F0() is passed to target.c.a with the value 1,
                // one call per item; an empty result makes no calls.
                for (context in target.b.F0()) {
                    target.c.a(context, 1)
                }
                null
            }
        }
    }

    /**
     * A null error is the success case, and each listed error maps to the activation result of the
     * same name; any enum value not listed falls into the empty else and leaves the view model
     * unchanged.
     */
    override fun onRedeemResult(p0: RedeemPremiumGiftError?) {
        target as ActivatePremiumGiftViewModel
        when (p0) {
            RedeemPremiumGiftError.ALREADY_PREMIUM -> {
                target.setActivationResult(BaseActivatePromotionViewModel.ActivationResult.ALREADY_PREMIUM)
            }
            RedeemPremiumGiftError.ALREADY_USED -> {
                target.setActivationResult(BaseActivatePromotionViewModel.ActivationResult.ALREADY_USED)
            }
            RedeemPremiumGiftError.INVALID_OR_NOT_FOUND -> {
                target.setActivationResult(BaseActivatePromotionViewModel.ActivationResult.INVALID_OR_NOT_FOUND)
            }
            RedeemPremiumGiftError.FAILED -> {
                target.setActivationResult(BaseActivatePromotionViewModel.ActivationResult.FAILED)
            }
            null -> {
                target.setActivationResult(BaseActivatePromotionViewModel.ActivationResult.SUCCESS)
            }
            else -> {
            }
        }
    }

    /**
     * Runs once for each registered listener, and every listener receives the same metadata object
     * from target through Y.
     */
    override fun invoke(p1: Any?) {
        target as MediaMetadata
        p1 as Player.Listener
        p1.Y(target)
    }

    /**
     * Kind 17 stores the provided value in target.b through set, and the cast throws if the
     * provider yields another type; every other kind stores the raw value on target.a without a
     * cast.
     */
    override fun handle(p0: Provider<Any?>) {
        when (kind) {
            17 -> {
                target as CrashlyticsNativeComponentDeferredProxy
                target.b.set(p0.get() as CrashlyticsNativeComponent)
            }
            else -> {
                target as ProxyAnalyticsConnector
                target.a = p0.get()
            }
        }
    }

    override fun logEvent(p0: ByteArray?) {
        target as Transport<ByteArray?>
        // The bytes, possibly null, are wrapped by Event.d and handed to the transport's a in one
        // step.
        target.a(Event.d(p0))
    }

    override fun onCommitContent(p0: InputContentInfoCompat, p1: Int, p2: Bundle?): Boolean {
        // The flags and options pass through unchanged, and the delegate's result is returned as
        // is.
        return InputConnectionCompat.a(target as View, p0, p1, p2)
    }

    /**
     * Kind 27 ignores the container beyond its cast and builds the returned task from the fetch
     * response held in target; every other kind adds a header to the connection.
     */
    override fun then(p0: Any?): Task<Any?> {
        return when (kind) {
            27 -> {
                target as ConfigFetchHandler.FetchResponse
                p0 as ConfigContainer
                Tasks.e<Any?>(target)

            }
            else -> {
                target as HttpURLConnection

                p0 as InstallationTokenResult
                // The header has to be set before the connection is opened, because
                // HttpURLConnection throws IllegalStateException from setRequestProperty once
                // connected.
                target.setRequestProperty(
                    "X-Goog-Firebase-Installations-Auth",
                    p0.a()
                )
                // Returns a task built by Tasks.e from null, since the header on the connection is
                // the only output of this branch.
                Tasks.e<Any?>(null)
            }
        }
    }

    /**
     * Kind 18 returns a Boolean, true when p0.r() is true and false otherwise; every other kind
     * releases the target latch and returns null.
     */
    override fun then(p0: Task<Any?>): Any? {
        return when (kind) {
            18 -> {
                target as SessionReportingCoordinator

                val isActive: Boolean
                // On the true path the report's file is deleted, and the result is true whether or
                // not the delete succeeds; on the false path only p0.m() is read.
                if (p0.r()) {
                    val session = p0.n() as CrashlyticsReportWithSessionId
                    session.c()
                    val file: File = session.b()
                    if (file.delete()) {
                        file.path
                    } else {
                        file.path
                    }
                    isActive = true
                } else {
                    p0.m()
                    isActive = false
                }
                isActive
            }
            else -> {
                target as CountDownLatch
                // Each call removes one count; threads waiting on the latch continue once the
                // count reaches zero, and calls after that have no further effect.
                target.countDown()
                null
            }
        }
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        target as VideoFrameReleaseHelper
        if (display != null) {
            // Converts the refresh rate in Hz to nanoseconds per frame: at 60 Hz, 1e9 / 60 gives
            // 16,666,666 ns, and 80 percent of that, 13,333,332 ns, goes into l. A reported rate
            // of 0 makes the division infinite, which toLong turns into Long.MAX_VALUE.
            val defaultDisplayRefreshRateInUsToNs = (1.0E9 / display.refreshRate).toLong()
            target.k = defaultDisplayRefreshRateInUsToNs
            target.l =
                defaultDisplayRefreshRateInUsToNs * 80L / 100L
        } else {
            // No display: vsync timing is unknown
            Log.g()
            // Both fields receive the same fixed value here, replacing any rate measured earlier.
            target.k = -9223372036854775807L
            target.l = -9223372036854775807L
        }
    }

    override fun onCancel() {
        target as SpecialEffectsController.Operation
        // Cancellation is forwarded by calling a on the operation; nothing else changes here.
        target.a()
    }

    /**
     * The clicked item is ignored: every click opens the menu at the binding's anchor and returns
     * true, so the click counts as handled.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        target as DefaultPremiumFragment

        val binding = target.binding
        val menuAnchor = binding.menuAnchor
        target.showMenu(menuAnchor)

        return true
    }

    /**
     * Kind 1 ignores the event string and sends feedback with an empty second argument; every
     * other kind opens the event string as a URL, and the !! throws NullPointerException when it
     * is null.
     */
    override fun onEventTrigger(p0: String?) {
        when (kind) {
            1 -> {
                target as BaseActivatePromotionDialogFragment

                UserFeedbackUtils.sendFeedback(target.s2(), "")
            }
            else -> {
                target as BasePremiumFragment

                target.openUrl(p0!!)
            }
        }
    }

    /**
     * Each branch turns a cloud-function reply into the target callback's shape; where the error
     * argument is checked, a non-null error wins over any result.
     */
    override fun done(p0: JSONObject?, p1: ParseException?) {
        when (kind) {
            0 -> {
                target as GetFamilyDevicesCallback
                if (p1 != null) {
                    p1.printStackTrace()
                    target.onError(p1)
                } else {
                    // p0!! throws when both arguments are null. Entries that are not JSON objects
                    // are skipped by optJSONObject, so the list can be shorter than the array.
                    val devices = p0!!.optJSONArray("result")
                    val parsedDevices: MutableList<ParseDevice> = ArrayList()
                    for (i in 0 until devices.length()) {
                        val deviceJson = devices.optJSONObject(i)
                        if (deviceJson != null) {
                            val device: ParseDevice = ParseDevice.fromJson(deviceJson)
                            parsedDevices.add(device)
                        }
                    }
                    target.onSuccess(parsedDevices)
                }
            }
            1 -> {
                target as ErrorCallback
                // Forwards the error argument as is, even when it is null, and ignores the result.
                target.onError(p1)
            }
            2 -> {
                target as DevicesCloudCode.GetSyncStateCallback
                // The error argument is never read in this branch: a null result, or a "result"
                // value that is missing or not an object, both end in onResult(null).
                if (p0 == null) {
                    Exception("getSyncState failed")
                    target.onResult(null)
                } else {
                    try {
                        val result = p0.getJSONObject("result")
                        val deviceSyncState = DeviceSyncState.fromJson(result)
                        target.onResult(deviceSyncState)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Exception("Can not parse DeviceSyncState result$p0")
                        target.onResult(null)
                    }
                }
            }
            3 -> {
                target as VerifyPurchaseForSubscriptionCallback
                // Stays -1 when the availability string matches none of the four cases below.
                var resultInt = -1
                var info: SubscriptionVerificationResult? = null
                if (p1 == null) {
                    try {
                        val result = p0!!.getJSONObject("result")
                        try {
                            val availabilityStr = result.getString("availability")
                            // optString returns "" rather than null when "userEmail" is absent, so
                            // the email passed on is never null.
                            val availabilityUserEmail: String? = result.optString("userEmail")
                            // Worked case: "belongsToUser" gives 1 and then the belongsToUser
                            // availability; an unknown string leaves -1, so availability and info
                            // stay null and the callback gets onResult(null, null).
                            when (availabilityStr) {
                                "available" -> resultInt = 0
                                "belongsToUser" -> resultInt = 1
                                "noActiveSubscription" -> resultInt = 2
                                "belongsToMe" -> resultInt = 3
                            }
                            val availability: SubscriptionVerificationResult.Availability? = when (resultInt) {
                                0 -> {
                                    SubscriptionVerificationResult.Availability.available
                                }
                                1 -> {
                                    SubscriptionVerificationResult.Availability.belongsToUser
                                }
                                2 -> {
                                    SubscriptionVerificationResult.Availability.noActiveSubscription
                                }
                                3 -> {
                                    SubscriptionVerificationResult.Availability.belongsToMe
                                }
                                else -> null
                            }
                            if (availability != null) {
                                info = SubscriptionVerificationResult(
                                    availability,
                                    availabilityUserEmail
                                )
                            }
                        } catch (e: JSONException) {
                            // A missing or non-string availability is caught here and also ends in
                            // onResult(null, null), unlike a missing result, which is handled by
                            // the outer catch.
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        // Only a missing or non-object "result" reaches this handler, which passes
                        // the exception along and returns before the success call.
                        target.onResult(null, e)
                        return
                    }
                    target.onResult(info, null)
                } else {
                    // A non-null error is replaced by a generic exception, so the original
                    // ParseException is not passed on.
                    target.onResult(null, Exception("Verification failed"))
                }
            }
            4 -> {
                target as GetReferralIdCallback
                if (p1 != null) {
                    target.onError(p1)
                } else {
                    try {
                        // Any parse failure here, whether "result" or "id" is missing, goes to
                        // onError with the JSONException instead of onSuccess.
                        val result = p0!!.getJSONObject("result")
                        val id = result.getString("id")
                        target.onSuccess(id)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        target.onError(e)
                    }
                }
            }
            else -> {
                target as GetPlacesInfoCallback

                // The error argument is logged on every call, including when it is null.
                HotelsCloudCode.logger.info("PEX: $p1")
                if (p1 != null) {
                    target.onFailure()
                } else {
                    val resultCF = p0!!.optJSONObject("result")
                    // Fails unless "result" is an object with a non-null "placeId" and an object
                    // under "rawData".
                    if (resultCF == null || resultCF.isNull("placeId") || resultCF.optJSONObject("rawData") == null) {
                        target.onFailure()
                    } else {
                        // The second argument joins vicinity and the plus code's compound code
                        // with ", ": vicinity "V" and compound code "C" give "V, C". optString
                        // yields "" for absent strings, so a missing vicinity gives ", C".
                        target.onSuccess(
                            resultCF.optString("name"),
                            resultCF.optJSONObject("rawData")
                                .optString("vicinity") + ", " + resultCF.optJSONObject("rawData")
                                .optJSONObject("plus_code").optString("compound_code")
                        )
                    }
                }
            }
        }
    }

    override fun subscribe(p0: FlowableEmitter<Any?>?) {
        target as ProgrammaticContextualTriggerFlowableModule
    }

    override fun test(p0: Any?): Boolean {
        if (kind != 20) {
            target as String
            p0 as CampaignProto.ThickContent

            // For target "ON_FOREGROUND", a test campaign matches without its conditions being
            // examined.
            if (
            // Test campaigns always match the ON_FOREGROUND trigger
                (target == "ON_FOREGROUND") &&
                p0.isTestCampaign
            ) {
                return true
            }

            // A condition matches when either the string form of its trigger or its event name
            // equals target, so target "x" matches a condition whose event name is "x". The first
            // match returns true, and a campaign with no conditions returns false.
            for (condition in p0.triggeringConditionsList) {
                if ((condition.fiamTrigger.toString() == target) ||
                    (
                        (condition.event.name == target)
                        )
                ) {
                    String.format(
                        "The event %s is contained in the list of triggers",
                        target
                    )
                    return true
                }
            }
            return false
        } else {
            target as CampaignCacheClient

            val expirationInMillis = (p0 as FetchEligibleCampaignsResponse).expirationEpochTimestampMillis
            // now comes from c.a() on the client; the cache file is located in the application's
            // files directory and is consulted only when the expiry is 0.
            val now: Long = target.c.a()
            val file = File(
                target.b.applicationContext.filesDir,
                "fiam_eligible_campaigns_cache_file"
            )
            // Without a server expiry the cache file stays valid for one day after it was written
            return if (expirationInMillis != 0L) {
                // The comparison is strict: when now equals the expiry, the result is false.
                now < expirationInMillis
            } else {
                if (file.exists()) {
                    // A file modified at time T stays valid until T plus 86,400,000 ms: at T plus
                    // 23 hours the check returns true, and at T plus 25 hours it returns false.
                    val fileExpiry: Long = file.lastModified() + TimeUnit.DAYS.toMillis(1)
                    now < fileExpiry
                } else {
                    // With no expiry and no cache file, the method returns true.
                    true
                }
            }
        }
    }
}
