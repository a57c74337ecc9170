/*
 * Manages the row of status items under the parent-station info bar, laid out by a wrapping,
 * centred flexbox. Each item view is built once in init. The recording, muted or low-volume,
 * lullaby and motion-error items are then added or removed by their setters, and each setter
 * checks membership first so an item is never added twice. Adding the first child or removing the
 * last one is reported to visibilityListener, so a host can show or hide the bar. The display mode
 * is read from a styled attribute at construction and pushed to every item view, added or not.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.infobars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.ViewPsSubInfobarBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.dialogs.VolumeMutedPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.views.LullabyIndicatorView
import com.eldalix.android.ttmonitor.view.DisplayModeView
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationStateProxy

class PSSubInfoBarView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FlexboxLayout(context, attrs, defStyle), DisplayModeView {

    val recordView: PSVideoRecordView
    val mutedView: PSMutedView
    val lullabyView: LullabyIndicatorView
    val motionErrorView: PSMotionErrorView
    val lowLightView: PSLowLightView

    // Called only when the bar moves between empty and non-empty. Transitions that happen before
    // it is set are not replayed.
    var visibilityListener: VisibilityListener? = null

    interface VisibilityListener {
        fun onShown()
        fun onHidden()
    }

    // The item views must be built before the styled attributes are read, because setDisplayMode
    // below uses all five of them.
    init {
        recordView = PSVideoRecordView(context)
        mutedView = PSMutedView(context)
        lullabyView = LullabyIndicatorView(context)
        motionErrorView = PSMotionErrorView(context)
        lowLightView = PSLowLightView(context)

        inflate(context, R.layout.view_ps_sub_infobar, this)
        ViewPsSubInfobarBinding.bind(this)

        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.CENTER

        // Index 0 is the first attribute of the PSSubInfoBarView styleable. When it is absent the
        // bar starts in NORMAL mode. recycle releases the TypedArray.
        context.obtainStyledAttributes(attrs, R.styleable.PSSubInfoBarView, defStyle, 0).apply {
            val isVideoDisplay = getBoolean(0, false)
            setDisplayMode(if (isVideoDisplay) PSDisplayMode.VIDEO else PSDisplayMode.NORMAL)

            recycle()
        }

        // Gives the layout editor preview a visible item.
        if (isInEditMode) {
            setMuted(true)
        }
    }

    // Inserts the muted view at index 0 so it sits before the items that the other setters append.
    private fun setMutedViewVisible(visible: Boolean) {
        if (visible && mutedView !in children) {
            addView(mutedView, DEFAULT_INDEX)
        } else if (!visible && mutedView in children) {
            removeView(mutedView)
        }
    }

    val hasItems: Boolean
        get() = children.iterator().hasNext()

    // children already includes the new child at this point, so a count of 1 means the bar has
    // just gone from empty to one item.
    override fun onViewAdded(child: View?) {
        if (children.count() == 1) {
            visibilityListener?.onShown()
        }
    }

    // Runs after the removal, so none() is true only once the last item has left.
    override fun onViewRemoved(child: View?) {
        if (children.none()) {
            visibilityListener?.onHidden()
        }
    }

    // Forwards the mode to all five item views, whether or not they are currently in the bar, so
    // an item added later already has the right style.
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        mutedView.setDisplayMode(displayMode)
        recordView.setDisplayMode(displayMode)
        lullabyView.setDisplayMode(displayMode)
        motionErrorView.setDisplayMode(displayMode)
        lowLightView.setDisplayMode(displayMode)
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    // Shares the muted view with setMuted. Whichever call shows it last decides its text and click
    // action, and passing false to either setter removes the view even if the other state still
    // holds. Passing false leaves the text and listener as they were.
    fun setIsLowVolume(isLowVolume: Boolean) {
        if (isLowVolume) {
            mutedView.binding.mutedText.apply {
                setText(R.string.low_volume_title)
                setOnClickListener {
                    // The cast requires the view to sit in a FragmentActivity context; any other
                    // context throws when the notice is tapped.
                    VolumeMutedPopupDialogFragment().show((context as FragmentActivity).supportFragmentManager, "VolumeMutedPopupDialogFragment")
                }
            }
        }
        setMutedViewVisible(isLowVolume)
    }

    fun setLowLightOnClickListener(onClickListener: OnClickListener?) {
        lowLightView.setOnClickListener(onClickListener)
    }

    fun setLullabyIsLooped(isLooped: Boolean) {
        lullabyView.setIsLooped(isLooped)
    }

    fun setLullabyOnClickListener(onClickListener: OnClickListener?) {
        lullabyView.setOnClickListener(onClickListener)
    }

    // Formats with the lullaby view's own timeFormatter rather than a formatter held by this bar.
    fun setLullabyPlaybackTime(time: Long) {
        lullabyView.binding.playbackTimeText.text = TimeFormatter.formatElapsedMillis(lullabyView.timeFormatter, time)
    }

    // Any problem type other than NONE counts as an error. The error view is appended after the
    // existing items.
    fun setMotionError(problem: ParentStationStateProxy.MotionDetectorProblem) {
        val isError =
                problem.problemType != ParentStationStateProxy.MotionDetectorProblem.MotionDetectorProblemType.NONE
        if (isError && motionErrorView !in children) {
            addView(motionErrorView)
        } else if (!isError && motionErrorView in children) {
            removeView(motionErrorView)
        }
    }

    fun setMotionErrorOnClickListener(onClickListener: OnClickListener?) {
        motionErrorView.setOnClickListener(onClickListener)
    }

    // Clears any low-volume click action, so a plain muted notice does nothing when tapped.
    fun setMuted(isMuted: Boolean) {
        if (isMuted) {
            mutedView.binding.mutedText.apply {
                setText(R.string.muted)
                setOnClickListener(null)
            }
        }
        setMutedViewVisible(isMuted)
    }

    // Uses the same add-once and remove-if-present pattern as the other items, so it can fire the
    // visibility listener.
    fun setPlayingLullaby(isPlayingLullaby: Boolean) {
        if (isPlayingLullaby && lullabyView !in children) {
            addView(lullabyView)
        } else if (!isPlayingLullaby && lullabyView in children) {
            removeView(lullabyView)
        }
    }

    fun setRecording(isRecording: Boolean) {
        if (isRecording && recordView !in children) {
            addView(recordView)
        } else if (!isRecording && recordView in children) {
            removeView(recordView)
        }
    }

    fun setRecordingTime(time: Long) {
        recordView.setRecordingTime(time)
    }
}
