/*
 * A single Runnable type carries many unrelated deferred actions for fragments, view models,
 * audio, messaging, network tests and timing helpers. In each branch, owner and argument are cast
 * with as to the types that branch expects. If the caseId, owner and argument given at
 * construction don't match, run() throws ClassCastException. Any caseId outside 0 to 18 runs the
 * night-mode volume countdown. Several branches end by clearing state, releasing a resource or
 * calling a completion callback, so the order of steps inside a branch matters.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.animation.ValueAnimator

import androidx.constraintlayout.widget.ConstraintSet
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.activity.DispatchingCallback
import com.eldalix.android.ttmonitor.core.purchases.InAppPurchaseError
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.purchase.BasePremiumFragment
import com.eldalix.android.ttmonitor.ui.select_device.PSSelectDeviceFragment
import com.eldalix.android.ttmonitor.ui.share.ShareVideoFragment
import com.eldalix.android.ttmonitor.ui.share.ShareViewModel
import com.eldalix.android.ttmonitor.ui.views.CircularTimedProgressView
import com.eldalix.ttm.backend.common.audio.AudioManager
import com.eldalix.ttm.backend.common.audio.InputAudioSource
import com.eldalix.ttm.backend.common.audio.SimpleAudioManagerCallback
import com.eldalix.ttm.backend.common.audio.utils.AudioInputWarning
import com.eldalix.ttm.backend.common.comm.core.ReceivingManager
import com.eldalix.ttm.backend.common.comm.messages.AbstractItem
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadMulticastListener
import com.eldalix.ttm.backend.common.core.utils.listeners.MulticastListener
import com.eldalix.ttm.backend.common.networking.NetworkTestCaseResult
import com.eldalix.ttm.backend.common.networking.connection.NetworkConnectionStatus
import com.eldalix.ttm.backend.common.networking.connection.NetworkConnectionStatusTest
import com.eldalix.ttm.backend.common.networking.connection.XmppConnectionTest
import com.eldalix.ttm.backend.common.networking.webrtc.WebRtcNetworkTest
import com.eldalix.ttm.backend.common.tasks.p2p.webrtc.webrtcstats.WebRtcDebugInfo
import com.eldalix.ttm.backend.common.tasks.stations.receiver.ReceiverStationVideo
import com.eldalix.ttm.backend.common.tasks.stations.receiver.StartVideoBroadcastingCallback
import com.eldalix.ttm.backend.common.utils.OnceFutureTask
import com.eldalix.ttm.backend.common.utils.Throttler
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ShareFile
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.nightmode.NightModeDelayedAudio

import java.io.IOException
import java.net.Socket

// Shared runnable; caseId selects which deferred action runs on owner with argument.
class ParentStationTaskRunnable(val owner: Any, val caseId: Int, val argument: Any?): Runnable {

    override fun run() {
        when (caseId) {
            0 -> (owner as ParentStationFragment).run {
                // A late debug-info update is dropped once the fragment is detached, so the view
                // binding is not touched.
                if (isAdded) {
                    binding.debugInfoText.text = (argument as WebRtcDebugInfo).toString()
                }
            }
            1 -> (owner as BasePremiumFragment).run {

                CommonDialog.PredefinedDialogs.showInfoDialog(requireActivity(), (argument as InAppPurchaseError).errorTitle,
                    (argument as InAppPurchaseError).errorMessage)
            }
            2 -> ((owner as PSSelectDeviceFragment)).run {
                // The delayed transition must start before applyTo so that it records the old
                // bounds. The layout change from the new ConstraintSet then animates over 400 ms
                // with a fast-out-slow-in curve.
                TransitionManager.beginDelayedTransition(binding.content.constraintLayout, ChangeBounds().apply {
                    setInterpolator(FastOutSlowInInterpolator())
                    setDuration(400L)
                })

                (argument as ConstraintSet).applyTo(binding.content.constraintLayout)
            }
            3 -> ((owner as PSSelectDeviceFragment)).run {
                CrashlyticsLogger.log("scrollToPositionAndConnect")
                // argument must be a BabyStationToConnect; the log line is written before the
                // scroll and connect starts.
                scrollToPositionAndConnect(argument as BabyStationToConnect)
            }
            4 -> ((owner as ShareVideoFragment)).run {
                // onShareFinished runs first, then the optional completion lambda passed as
                // argument. A null argument skips the lambda.
                onShareFinished()
                (argument as (() -> Unit)?)?.invoke()
            }
            5 -> ((owner as ShareViewModel)).run {
                // Failure path: the result holds no file and the exception. Case 6 is the success
                // mirror, with the file and no error. Both branches then clear isLoading and
                // pendingTask.
                shareFileResult.value = ShareViewModel.GetShareFileResult(null, argument as Exception)
                isLoading.value = false
                pendingTask = null
            }
            6 -> ((owner as ShareViewModel)).run {
                shareFileResult.value = ShareViewModel.GetShareFileResult(argument as ShareFile, null)
                isLoading.value = false
                pendingTask = null
            }
            // argument is the running ValueAnimator whose progress the static helper applies to
            // the view.
            7 -> CircularTimedProgressView.applyAnimationProgress(owner as CircularTimedProgressView, argument as ValueAnimator)
            8 -> ((owner as AudioManager)).run {
                val audio = argument as ShortArray

                // Each batch of samples refreshes the time of the last audio data, which the
                // NO_AUDIO_DATA_COMING warning is measured against.
                audioInputWarning.lastAudioDataTime = System.currentTimeMillis()

                if (audioInputWarning.currentWarning == AudioInputWarning.AudioInputWarningType.NO_AUDIO_DATA_COMING) {
                    AudioInputWarning.logger.info("Audio input is back")
                    // The warning type is saved before it is cleared, so listeners are told which
                    // warning just ended. The dispatch happens only on this transition, not on
                    // every batch.
                    val type = audioInputWarning.currentWarning
                    audioInputWarning.currentWarning = null
                    @Suppress("UNCHECKED_CAST")
                    audioInputWarning.listeners.dispatch(DispatchingCallback(13, type) as MulticastListener.MulticastListenerCallback<AudioInputWarning.Listener>)
                }

                CommonConfiguration.getInstance()

                // Iterate over a snapshot so sources may be added or removed meanwhile
                val iterator = ImmutableList.copyOf(inputSources).listIterator(0)
                // Every source receives the same ShortArray instance, so any change one source
                // makes to it is seen by the sources after it.
                while (iterator.hasNext()) {
                    (iterator.next() as InputAudioSource).onAudioSamples(audio)
                }
            }
            9 -> (owner as SimpleAudioManagerCallback).run {
                onError((argument as Exception))
            }
            10 -> (owner as ReceivingManager).run {
                // argument is posted as is to the manager's event bus.
                eventBus.post(argument as AbstractItem<*>)
            }
            // argument must be a callback for this listener; invokeCallback on the
            // MainThreadMulticastListener class does the delivery.
            11 -> MainThreadMulticastListener.invokeCallback(owner as MainThreadMulticastListener<Any?>,
                argument as MulticastListener.MulticastListenerCallback<Any?>)
            12 -> (owner as NetworkConnectionStatusTest).run {
                reportResult((argument as NetworkConnectionStatus))
            }
            13 -> (owner as XmppConnectionTest).run {
                val configuration = argument as CommonConfiguration

                try {
                    // The Socket constructor blocks until it connects or throws. The socket is
                    // only a reachability probe and is closed at once after checking isConnected.
                    // A failed lookup or connect throws an IOException and is reported as ISSUE.
                    testSocket = Socket(configuration.xmppServerHost, configuration.xmppServerPort)
                    val socketStatus = testSocket?.isConnected == true
                    testSocket?.close()

                    if (socketStatus) {
                        reportResult(NetworkTestCaseResult.OK)
                    } else {
                        reportResult(NetworkTestCaseResult.ISSUE)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    reportResult(NetworkTestCaseResult.ISSUE)
                }
            }
            14 -> (owner as XmppConnectionTest).run {
                val callback = argument as SimpleCallback
                // Cleanup closes the probe socket only if it exists and is still open. Close
                // errors are printed and ignored, so callback.onComplete always runs.
                testSocket?.also { socket ->
                    if (!socket.isClosed)
                        try {
                            testSocket?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                }

                callback.onComplete()
            }
            15 -> (owner as WebRtcNetworkTest).run {
                val callback = argument as SimpleCallback
                // The test connection is released before completion is reported, so the callback
                // runs after the release.
                testConnection.release()
                callback.onComplete()
            }
            16 -> (owner as ReceiverStationVideo<*>).beginVideoBroadcasting(
                argument as StartVideoBroadcastingCallback)
            17 -> ((owner as OnceFutureTask)).run {
                // release runs only after the function returns normally. If the function throws,
                // release is skipped.
                val function = argument as Runnable
                function.run()
                release()
            }
            18 -> ((owner as Throttler)).run {
                // lastRun is stamped before the action runs, so the throttle window starts when
                // the run starts and is already updated even if the action throws.
                lastRun = System.currentTimeMillis()
                (argument as Runnable).run()
            }
            else -> ((owner as NightModeDelayedAudio)).run {
                // argument is the listener for this tick; the countdown state lives on the
                // NightModeDelayedAudio owner.
                val callback = argument as NightModeDelayedAudio.Listener
                // The counter is decremented before onVolumeChanged, so the listener sees the new value.
                // Starting from 2, the ticks report 1, 0 and -1, and shutdown happens only on the
                // -1 tick.
                lastVolume -= 1
                callback.onVolumeChanged(lastVolume)

                // The shutdown step ends the mute and stops the timer, so no further ticks
                // follow.
                if (lastVolume < 0) {
                    muted = false
                    callback.onMuteChanged(false)
                    timer.stopIfRunning()
                }
            }
        }
    }

}
