/*
 * Packs many unrelated deferred calls into one Runnable: the integer taskType picks a branch in
 * run(), and that branch casts firstArg, secondArg and thirdArg to the types it needs before
 * calling on. Branches cover CameraX surface processing, media3 audio, video, DRM and media-source
 * events, a Room database, task chaining, Firebase Performance metrics and remote-config
 * callbacks, parent-station and avatar UI updates, motion-detection and command-playback
 * listeners, and WebRTC rendering. Nothing is kept between runs besides the four constructor
 * values, so a caller must pass the arguments in exactly the order and types its branch expects; a
 * mismatch fails with ClassCastException only when run() executes.
 */
package androidx.camera.core.processing

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.camera.camera2.internal.compat.workaround.DispatchCallback
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.room.QueryInterceptorDatabase
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.tabs.TabLayout
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.eldalix.android.bibino.R
import com.eldalix.android.ttmonitor.extensions.getLocation
import com.eldalix.android.ttmonitor.helpers.StringHelper
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.parent_station.PSPipPreviewFragment
import com.eldalix.android.ttmonitor.ui.parent_station.PSPreviewBabyFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.customization.CustomizeAvatarFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.files.FileManager
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseFunctionCallback
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetection
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetector
import com.eldalix.ttm.backend.monitors.database.model.DbCommand
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandPlaybackTask
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationsDiscoverer
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.MultiParentStopSessionCallback
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RecentActivityProcessor
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StopMonitoringsResults
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.LowLightEffector
import org.webrtc.VideoFileRenderer
import org.webrtc.VideoFrame

/**
 * Runs one of several deferred callbacks, selected by [taskType], with up to three captured arguments.
 */
class DispatchRunnable (
    val taskType: Int,
    val firstArg: Any?,
    val secondArg: Any?,
    val thirdArg: Any?
) : Runnable {

    /**
     * Each branch casts its arguments at its start, so a wrongly typed argument throws
     * ClassCastException before that branch has any side effect.
     */
    override fun run() {
        when(taskType) {
            // Exactly one of the two runnables runs: secondArg when processor.K is true, thirdArg
            // otherwise.
            0 -> {
                val processor = firstArg as DefaultSurfaceProcessor
                val runOnPixelCallback = secondArg as Runnable
                val nodeOwnHandlerCallback = thirdArg as Runnable
                if (processor.K) {
                    runOnPixelCallback.run()
                } else {
                    nodeOwnHandlerCallback.run()
                }
            }
            // secondArg and thirdArg reach SurfaceProcessorNode.a unchanged, in that order.
            2 -> {
                (firstArg as SurfaceProcessorNode).a(
                    secondArg as SurfaceEdge,
                    // Entry is covariant in both types, so this matches the node's entry type.
                    thirdArg as Map.Entry<Nothing, Nothing>
                )
            }
            // The listener held in dispatcher.b gets e() first and then the format change;
            // thirdArg may be null and is passed on as null.
            3 -> {
                val dispatcher = firstArg as AudioRendererEventListener.EventDispatcher
                val format = secondArg as Format
                val decoderReuseEvaluation = thirdArg as DecoderReuseEvaluation?
                val audioRendererEventListener = dispatcher.b
                audioRendererEventListener.e()
                audioRendererEventListener.onAudioInputFormatChanged(format, decoderReuseEvaluation)
            }
            // The error goes to the listener passed in secondArg, together with the dispatcher's a
            // and b values.
            4 -> {
                val dispatcher = firstArg as DrmSessionEventListener.EventDispatcher
                val drmSessionEventListener = secondArg as DrmSessionEventListener
                val exception = thirdArg as Exception
                drmSessionEventListener.onDrmSessionManagerError(dispatcher.a, dispatcher.b, exception)
            }
            // eventListener.k receives dispatcher.a and dispatcher.b ahead of the load data.
            5 -> {
                val dispatcher = firstArg as MediaSourceEventListener.EventDispatcher
                val eventListener = secondArg as MediaSourceEventListener
                val mediaLoadData = thirdArg as MediaLoadData
                eventListener.k(dispatcher.a, dispatcher.b, mediaLoadData)
            }
            // Mirrors branch 3 for video: f() on the listener first, then
            // onVideoInputFormatChanged with a possibly null reuse evaluation.
            6 -> {
                val dispatcher = firstArg as VideoRendererEventListener.EventDispatcher
                val format = secondArg as Format
                val decoderReuseEvaluation = thirdArg as DecoderReuseEvaluation?
                val videoRendererEventListener = dispatcher.b
                videoRendererEventListener.f()
                videoRendererEventListener.onVideoInputFormatChanged(format, decoderReuseEvaluation)
            }
            7 -> {
                val db = firstArg as QueryInterceptorDatabase
                val sql = secondArg as String
                db.D.a()
            }
            // callable must produce a Task; that task's i() gets the executor and a d(0,
            // taskCompletionSource) object.
            8 -> {
                val callable = firstArg as Callable<*>
                val executor = secondArg as Executor
                val taskCompletionSource = thirdArg as TaskCompletionSource<Any>
                try {
                    val task = callable.call() as Task<Any>
                    task.i(executor, com.google.firebase.crashlytics.internal.common.d(0, taskCompletionSource))
                } catch (e: Exception) {
                    // Any exception from call() or i(), including a ClassCastException when the
                    // result is not a Task, goes to taskCompletionSource.a(e) instead of escaping
                    // run().
                    taskCompletionSource.a(e)
                }
            }
            9 -> {
                // The static SessionManager.b takes the manager instance explicitly as its first
                // argument.
                SessionManager.b(
                    firstArg as SessionManager,
                    secondArg as Context,
                    thirdArg as PerfSession
                )
            }
            // Branches 10, 11 and 12 differ only in the setter used on builder.C: each makes a
            // fresh PerfMetric builder, calls i(), sets one metric, and hands the builder with the
            // process state to manager.d.
            10 -> {
                val manager = firstArg as TransportManager
                val metric = secondArg as TraceMetric
                val state = thirdArg as ApplicationProcessState
                val builder = PerfMetric.newBuilder()
                builder.i()
                builder.C.setTraceMetric(metric)
                manager.d(builder, state)
            }
            11 -> {
                val manager = firstArg as TransportManager
                val metric = secondArg as NetworkRequestMetric
                val state = thirdArg as ApplicationProcessState
                val builder = PerfMetric.newBuilder()
                builder.i()
                builder.C.setNetworkRequestMetric(metric)
                manager.d(builder, state)
            }
            12 -> {
                val manager = firstArg as TransportManager
                val metric = secondArg as GaugeMetric
                val state = thirdArg as ApplicationProcessState
                val builder = PerfMetric.newBuilder()
                builder.i()
                builder.C.setGaugeMetric(metric)
                manager.d(builder, state)
            }
            13 -> {
                val consumer = firstArg as BiConsumer<String, ConfigContainer>
                val message = secondArg as String
                val container = thirdArg as ConfigContainer
                // The message and container are passed to accept unchanged, in that order.
                consumer.accept(message, container)
            }
            // A null timestamp clears the text but leaves the view's visibility as it was.
            14 -> {
                val activityTimeStampInMillis = firstArg as Long?
                val fragment = secondArg as PSPipPreviewFragment
                val type = thirdArg as RecentActivityProcessor.RecentActivityType
                if (activityTimeStampInMillis == null) {
                    fragment.getBinding14().recentActivityText.text = null
                } else {
                    val currentTimeInMillis = System.currentTimeMillis()
                    // Example: a timestamp 90,000 ms before now gives differenceInMillis 90000,
                    // which formatSinceDefault turns into the string inserted into the noise or
                    // movement template.
                    val differenceInMillis =  currentTimeInMillis - activityTimeStampInMillis
                    val timeDiffString = TimeFormatter.formatSinceDefault(
                        fragment.timeFormatter, differenceInMillis
                    )
                    // Ordinal 0 gives no text, 1 and 2 pick the noise and movement templates, and
                    // any higher ordinal throws NoWhenBranchMatchedException.
                    val timeDifference: String? = when (type.ordinal) {
                        0 -> null
                        1 -> fragment.getString(R.string.noise_ago_title, timeDiffString)
                        2 -> fragment.getString(R.string.movement_ago_title, timeDiffString)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    fragment.getBinding14().recentActivityText.text = timeDifference

                    // Visibility follows monitorState, not the timestamp: in PEACE the view is
                    // GONE when the text is null or blank, as with ordinal 0, and VISIBLE
                    // otherwise; in any other state it is INVISIBLE and keeps its layout space
                    // even though its text was set.
                    fragment.getBinding14().recentActivityText.visibility =
                        if (fragment.monitorState == MonitorState.PEACE) {
                            if (timeDifference.isNullOrBlank()) View.GONE else View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }
                }
            }
            // Unlike branch 14, this formats from the raw timestamp through StringHelper and does
            // not look at monitorState.
            15 -> {
                val fragment = firstArg as PSPreviewBabyFragment
                val activityTimeStampInMillis = secondArg as Long?
                val type = thirdArg as RecentActivityProcessor.RecentActivityType
                val avatarPreview = fragment.getBinding15().avatarPreview
                val binding = avatarPreview.binding
                // With a timestamp, the label keeps its space while hidden and the activity views
                // show. Without one, the label shows and the activity views are GONE.
                if (activityTimeStampInMillis != null) {
                    binding.recentActivityIcon.visibility = View.VISIBLE
                    binding.stateLabel.visibility = View.INVISIBLE
                    binding.recentActivityLayout.visibility = View.VISIBLE
                    // With ordinal 0 the text becomes null while the icon and layout were already
                    // made VISIBLE just above.
                    val text = when (type.ordinal) {
                        0 -> null
                        1 -> StringHelper.formatNoiseAgo(avatarPreview.timeFormatter, activityTimeStampInMillis)
                        2 -> StringHelper.formatMovementAgo(avatarPreview.timeFormatter, activityTimeStampInMillis)
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // On the null-timestamp path below, recentActivityText is not written and
                    // keeps its last value.
                    binding.recentActivityText.text = text
                } else {
                    binding.stateLabel.visibility = View.GONE
                    binding.recentActivityIcon.visibility = View.GONE
                    binding.stateLabel.visibility = View.VISIBLE
                    binding.recentActivityLayout.visibility = View.GONE
                }
            }
            16 -> {
                val fragment = firstArg as CustomizeAvatarFragment
                val tab = secondArg as TabLayout.Tab
                val iconImageView = thirdArg as ImageView
                // Nothing moves while j0 is null.
                val bubbleAnchorView = fragment.j0
                if (bubbleAnchorView != null) {
                    val tabPosition = tab.view.getLocation()
                    val anchorPosition = bubbleAnchorView.getLocation()
                    // Example: tab at x=300, anchor at x=100, tab width 200 px and 16 dp = 48 px
                    // at 3x density gives 200 + 152 = 352 px.
                    val shiftXPixels =
                        tabPosition.x - anchorPosition.x + (tab.view.measuredWidth - AndroidUtils.dpToPx(16.0f))
                    val shiftYPixels = tabPosition.y - anchorPosition.y

                    // The scale applies about the view's pivot, by default its centre, so the
                    // shrunken icon is not aligned by its top-left corner.
                    val scale = 2f / 3f
                    iconImageView.scaleX = scale
                    iconImageView.scaleY = scale
                    iconImageView.translationX = shiftXPixels.toFloat()
                    iconImageView.translationY = shiftYPixels.toFloat()
                }
            }
            17 -> {
                val callback = firstArg as IParseFunctionCallback?
                val json = secondArg as JSONObject?
                val e = thirdArg as ParseException?
                callback!!.onComplete(json, e)
            }
            18 -> {
                val thisRef = firstArg as CameraMotionDetector
                val nextState = secondArg as CameraMotionDetector.MotionState
                val motionResult = thirdArg as CameraMotionDetection
                val stateCallback = DispatchCallback(8, nextState)
                val listeners = thisRef.listener
                // The new state reaches listeners before handleStateChange() runs; the detection
                // data follows afterwards, and only when it is non-null.
                listeners.dispatch(stateCallback)
                thisRef.handleStateChange()
                val data = motionResult.data
                if (data != null) {
                    listeners.dispatch(DispatchCallback(9, data))
                }
            }
            19 -> {
                    val commandPlayer = firstArg as CommandPlayer
                    val command = secondArg as DbCommand
                    val callback = thirdArg as SimpleCallback?
                    val oggPlayer = commandPlayer.oggPlayer
                    val f = FileManager.getInstance().getFile(command.getFileName(), "audio")
                    // currentCommand is set before loading, so it refers to this command even when
                    // loading fails.
                    commandPlayer.currentCommand = command
                    try {
                        oggPlayer.load(f)
                    } catch (e: Exception) {
                        // A load failure is logged, and play() and the listener dispatch are
                        // skipped; the callback still runs, so a waiting request gets its answer.
                        CrashlyticsLogger.logException(e)
                        e.printStackTrace()
                        callback?.onDone()
                        return
                    }
                    // On success the order is play(), then a CommandPlaybackTask of type 2 to the
                    // listeners, then the callback, which is skipped when null.
                    oggPlayer.play()
                    commandPlayer.listener.dispatch(CommandPlaybackTask(
                        commandPlayer, 2, command
                    ))
                    callback?.onDone()
            }
            20 -> {
                val babyStationsDiscoverer = firstArg as BabyStationsDiscoverer
                val oldBabyStations = secondArg as ArrayList<*>
                val newBabyStations = thirdArg as ArrayList<*>
                val listener = babyStationsDiscoverer.listener
                // With no listener set, the change between the old and new station lists is not
                // passed on.
                if (listener != null) {
                    listener.dispatch(CallbackRouter(
                        7, babyStationsDiscoverer, oldBabyStations, newBabyStations
                    ))
                }
            }
            21 -> {
                val thisRef = firstArg as MultiParentStation
                val callback = secondArg as MultiParentStopSessionCallback?
                val result = thirdArg as StopMonitoringsResults
                val currentSession = thisRef.currentSession
                // callback is asserted with !!; it receives the stop result and the station's
                // sessions in the order getSortedSessions() returns them.
                callback!!.onResult(result, thisRef.getSortedSessions())
            }
            22 -> {
                val renderer = firstArg as EglRenderer
                val countDownLatch = secondArg as CountDownLatch
                val listener = thirdArg as EglRenderer.FrameListener
                // Branches 22 and 23 pass the renderer as the first argument to EglRenderer's
                // static c and f, followed by the latch and listener or the shared context and
                // config attributes.
                EglRenderer.c(renderer, countDownLatch, listener)
            }
            23 -> {
                val renderer = firstArg as EglRenderer
                val sharedContext = secondArg as EglBase.Context
                val configAttributes = thirdArg as IntArray
                EglRenderer.f(renderer, sharedContext, configAttributes)
            }
            24 -> {
                val capturedFrame = firstArg as VideoFrame
                val effector = secondArg as LowLightEffector
                val callback = thirdArg as LowLightEffector.EffectorCallback
                // The frame, effector and callback reach the static LowLightEffector.a in that
                // order.
                LowLightEffector.a(capturedFrame, effector, callback)
            }
            else -> {
                // Any taskType other than 0 and 2 to 24 ends here and is handled as a
                // VideoFileRenderer call, so its arguments must match these casts.
                val renderer = firstArg as VideoFileRenderer
                val dstI420 = secondArg as VideoFrame.I420Buffer
                val frame = thirdArg as VideoFrame
                VideoFileRenderer.d(renderer, dstI420, frame)
            }
        }
    }
}
