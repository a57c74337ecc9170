/*
 * Shows the entries of one activity log session as a list and plays the audio of awake entries on
 * tap, downloading the audio first when it is not stored locally. addLogEvents flattens a tree of
 * event models into list items. The click listener set up in onViewCreated creates an
 * ActivityLogPlayer through the subclass hook createPlayer, and the fragment then receives the
 * player's download and playback callbacks as its listener. The fields pendingAwakeItem and
 * activityLogPlayer hold the shared state: a tap sets them, and releasePlayer, stopPendingItem,
 * the finish and failure callbacks and onPause clear them. Camera entries open a share dialog
 * instead, after any audio still loading or playing is stopped.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.common.base.Preconditions
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ParentStationActivity
import com.eldalix.android.ttmonitor.databinding.FragmentActivityLogDetailBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.setupSystemBars
import com.eldalix.android.ttmonitor.extensions.share
import com.eldalix.android.ttmonitor.ui.activity_log.items.AwakeLogEventItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.CameraLogEventItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.SleepingLogEventItem
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.android.ttmonitor.ui.share.SharePhotoFragment
import com.eldalix.android.ttmonitor.ui.share.ShareType
import com.eldalix.android.ttmonitor.ui.share.ShareVideoFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.ttm.backend.common.audio.StopMethod
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AwakeActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.PhotoActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel
import com.eldalix.ttm.backend.monitors.types.ActivityLogEventType

import java.io.File
import java.util.Date

import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply the player, the session start date and the playback offset. Checks against
 * MonitoringActivityLogFragment switch the item styling, the share scope and the download error
 * dialog.
 */
abstract class BaseActivityLogDetailFragment : BaseDialogFragment(), ActivityLogPlayer.Listener {

    companion object

    val binding: FragmentActivityLogDetailBinding by viewBinding()

    /**
     * Night light is used only when night mode is on and the concrete fragment is a
     * MonitoringActivityLogFragment.
     */
    final override fun isNightLight(): Boolean =
        AndroidUtils.isNightMode() && this is MonitoringActivityLogFragment

    /**
     * When a subclass returns false, taps on awake rows no longer start audio, though the freemium
     * check still runs.
     */
    open val enabled: Boolean = true

    /**
     * addLogEvents fills this in depth-first order and never clears it, so repeated calls append.
     */
    val items: ArrayList<AbstractItem<*>> = arrayListOf()

    val adapter: FastItemAdapter<AbstractItem<*>> = FastItemAdapter()

    /**
     * At most one player exists at a time, because each tap on a playable awake row releases the
     * previous player before a new one is assigned.
     */
    var activityLogPlayer: ActivityLogPlayer? = null
    /**
     * The row whose audio is loading or playing. It is set together with activityLogPlayer, and
     * stopPendingItem and onPlaybackFinished clear both together.
     */
    var pendingAwakeItem: AwakeLogEventItem? = null
    /**
     * Only read and cleared in onPause, where its row gets the same state update as a failed
     * download.
     */
    var stoppingAwakeItem: AwakeLogEventItem? = null

    /** The row whose sound was played last; it keeps its share button until another one starts. */
    var activeItem: AwakeLogEventItem? = null

    /**
     * Walks the event tree depth-first, adding each parent before its children. It passes
     * parentSiblings unchanged through the recursion, so orphan checks always look at the list the
     * first caller passed. Events of other types add no item, but their children are still
     * visited.
     */
    fun addLogEvents(
        parentSiblings: ArrayList<GeneralActivityLogEventModel>,
        siblings: ArrayList<GeneralActivityLogEventModel>,
        model: AbstractActivityLogSessionModel
    ) {
        siblings.forEach { siblingModel ->
            when (siblingModel.type) {
                ActivityLogEventType.MANUAL_PHOTO,
                ActivityLogEventType.MANUAL_VIDEO,
                ActivityLogEventType.MOTION_PHOTO,
                ActivityLogEventType.MOTION_VIDEO -> {
                    this.items += CameraLogEventItem(
                        siblingModel,
                        model,
                        this is MonitoringActivityLogFragment,
                        false
                    )
                }
                ActivityLogEventType.AWAKE_PHOTO,
                ActivityLogEventType.AWAKE_VIDEO -> {
                    // An awake photo or video is an orphan when no entry in parentSiblings has its
                    // parentId. For example, parentId 7 with parentSiblings ids 3 and 5 gives
                    // true, and an empty parentSiblings makes every such item an orphan.
                    val isOrphan = parentSiblings.none { it.id == siblingModel.parentId }
                    this.items += CameraLogEventItem(
                        siblingModel,
                        model,
                        this is MonitoringActivityLogFragment,
                        isOrphan
                    )
                }
                ActivityLogEventType.AWAKE -> {
                    this.items += AwakeLogEventItem(
                        siblingModel,
                        model,
                        this is MonitoringActivityLogFragment
                    )
                }
                ActivityLogEventType.SLEEPING -> {
                    this.items += SleepingLogEventItem(
                        siblingModel,
                        model,
                        this is MonitoringActivityLogFragment
                    )
                }
                else -> {
                    // no op
                }
            }

            // The recursion passes the same model and parentSiblings, so children are appended
            // right after their parent.
            if (siblingModel.hasChildren()) {
                addLogEvents(parentSiblings, siblingModel.children, model)
            }
        }
    }

    /**
     * Called once for each tap that starts audio. The returned player must have either a local
     * file or a non-null downloadTask, because the download path dereferences downloadTask with
     * !!.
     */
    abstract fun createPlayer(awakeEvent: AwakeActivityLogEventModel): ActivityLogPlayer

    abstract fun getSessionStartDate(): Date

    /**
     * Passed to the share dialogs for photo and video events.
     */
    abstract fun getPlaybackOffset(): Long

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_activity_log_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A top-level fragment sets up the system bars and uses the screen background. When nested
        // in another fragment, it uses the dialog background.
        if (parentFragment == null) {
            activity?.window?.let { window ->
                window.setupSystemBars(view, isParentStation = activity is ParentStationActivity)
            }
            view.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.fragment_background))
        } else {
            view.background = ColorDrawable(ContextCompat.getColor(requireContext(), R.color.dialog_background))
        }

        // Taps start audio only while the fragment is resumed, so no player starts after onPause
        // has already released the last one.
        adapter.onClickListener = { _, _, item, _ ->

            if (isResumed && item is AwakeLogEventItem && item.event.type == ActivityLogEventType.AWAKE) {
                // Freemium accounts are sent to the premium screen and never start playback.
                if (CloudAccount.isFreemium()) {
                    PremiumFragmentNavigator.openPremium(this, FreemiumBannerType.ACTIVITY_LOG, null)
                } else if (enabled && item.event.audioRecording != null) {
                    // Captured before releasePlayer clears the player, because the kind of reset
                    // below depends on whether the old player had a local file.
                    val previousItem = pendingAwakeItem

                    previousItem?.let {
                        if (activityLogPlayer?.hasLocalFile() == true) {
                            resetAwakeItem(it)
                        } else {
                            activity?.runOnUiThread(PlaybackStateUpdater(it, this, 0))
                        }
                    }

                    if (activityLogPlayer?.oggPlayer?.isPlaying == true) {
                        releasePlayer()
                    } else if (activityLogPlayer?.downloadTask?.isRunning == true) {
                        releasePlayer()
                    } else {
                        releasePlayer()
                    }

                    // Tapping the row that is already loading or playing acts as a stop: the
                    // player was released above and no new one is created.
                    if (previousItem == item) {
                        pendingAwakeItem = null
                    } else if (isResumed) {
                        val event = item.event
                        if (event.type == ActivityLogEventType.AWAKE) {
                            val player = createPlayer(event as AwakeActivityLogEventModel)
                            // The fragment listens to both the audio player and the main-thread
                            // callbacks, which drive the progress, finish and download handlers
                            // below.
                            player.oggPlayer.listeners.add(this)
                            player.mainThreadListener.add(this)

                            // With a local file, playback starts at once. Otherwise the download
                            // starts and the row shows zero progress until onDownloadProgress and
                            // onDownloadFinished take over.
                            if (player.hasLocalFile()) {
                                player.startPlayback()
                                activity?.runOnUiThread(
                                    PlaybackStateUpdater(
                                        this,
                                        item
                                    )
                                )
                            } else {
                                Preconditions.checkState(!player.hasLocalFile())
                                player.downloadTask!!.start()

                                activity?.runOnUiThread(UiUpdateTask(item, 0f, 0))
                            }

                            // From here on, the callbacks below act on this row and this player.
                            pendingAwakeItem = item
                            activityLogPlayer = player
                        }
                    }
                }
            }

            if (item is CameraLogEventItem) {
                // Share dialogs are told whether they were opened from the monitoring log or the
                // regular log.
                val scope = if (this is MonitoringActivityLogFragment) {
                    ShareType.FROM_MONITORING_ACTIVITY_LOG
                } else {
                    ShareType.FROM_ACTIVITY_LOG
                }

                val event = item.event
                when (event) {
                    is VideoActivityLogEventModel -> {
                        // Any audio still loading or playing is stopped before the share dialog
                        // opens. The tag lookup keeps a second tap from stacking a second dialog.
                        stopPendingItem()
                        if (childFragmentManager.findFragmentByTag("ShareVideoFragment") == null) {
                            ShareVideoFragment.newInstance(
                                scope,
                                event,
                                getPlaybackOffset(),
                                null
                            ).show(
                                childFragmentManager, "ShareVideoFragment"
                            )
                        }
                    }
                    is PhotoActivityLogEventModel -> {
                        // Same stop-then-show-once pattern as for videos, with its own tag.
                        stopPendingItem()
                        if (childFragmentManager.findFragmentByTag("SharePhotoFragment") == null) {
                            SharePhotoFragment.newInstance(
                                scope,
                                event,
                                getPlaybackOffset()
                            ).show(
                                childFragmentManager, "SharePhotoFragment"
                            )
                        }
                    }
                }
            }

            false
        }
        // Binds a click hook only to the share button of awake rows. Other view holders return
        // null and get no hook.
        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is AwakeLogEventItem.ViewHolder) {
                    viewHolder.shareButton
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                if (item is AwakeLogEventItem) {
                    val activity = requireActivity()
                    val sessionStartDate = getSessionStartDate()
                    val event = item.event
                    if (event is AwakeActivityLogEventModel && event.audioRecording != null) {
                        // The audio file is resolved from the session start date. Any failure to
                        // build or share it is printed and otherwise ignored.
                        try {
                            event.getAudioFile(sessionStartDate).share(activity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * Posts a state update for the row on the UI thread. It is called when audio is stopped, when
     * it finishes, and when the fragment pauses.
     */
    fun resetAwakeItem(item: AwakeLogEventItem) {
        activity?.runOnUiThread(PlaybackStateUpdater(item, this, 2))
    }

    /**
     * Reached only between onResume and onPause, since the fragment is registered on the bus only
     * in that window.
     */
    @Subscribe
    fun onStopPlayer(event: Events.StopActivityLogPlayer) {
        stopPendingItem()
    }

    override fun onResume() {
        super.onResume()
        BusProvider.register(this)
    }

    /**
     * Playback never outlives the visible fragment: the player is released, both tracked rows get
     * a state update, and the bus subscription ends.
     */
    override fun onPause() {
        super.onPause()
        releasePlayer()
        pendingAwakeItem?.let {
            resetAwakeItem(it)
            pendingAwakeItem = null
        }
        stoppingAwakeItem?.let {
            activity?.runOnUiThread(PlaybackStateUpdater(it, this, 0))
            stoppingAwakeItem = null
        }
        BusProvider.unregister(this)
    }

    /**
     * Does nothing when no player exists. The download task is released and cleared before the
     * audio player is stopped and the player released. The field is nulled last, so later calls do
     * nothing.
     */
    fun releasePlayer() {
        activityLogPlayer?.apply {
            downloadTask?.apply {
                release()
                downloadTask = null
            }
            oggPlayer.stop(StopMethod.POLITE_STOP, null)
        }
        activityLogPlayer?.release()
        activityLogPlayer = null
    }

    /**
     * Unlike releasePlayer alone, this also resets the tracked row and forgets it. It does nothing
     * when no row is pending.
     */
    fun stopPendingItem() {
        pendingAwakeItem?.let {
            releasePlayer()
            resetAwakeItem(it)
            pendingAwakeItem = null
        }
    }

    final override fun onPlaybackFinished() {
        pendingAwakeItem?.let {
            // While the user is seeking, the finish is ignored, which keeps the row and the player
            // so PlaybackSeekFunction can restart playback.
            if (!it.isSeeking) {
                resetAwakeItem(it)
                pendingAwakeItem = null
                releasePlayer()
            }
        }
    }

    final override fun onDownloadProgress(downloaded: Long, total: Long) {
        pendingAwakeItem?.let {
            // Fraction of the download done; for example, 512 of 2048 gives 0.25. With total 0,
            // the float division yields NaN or Infinity rather than throwing.
            val progress = (downloaded / total.toFloat())
            activity?.runOnUiThread(UiUpdateTask(it, progress, 0))
        }
    }

    final override fun onDownloadFinished(file: File) {
        // Callbacks can arrive after the fragment is detached, and this guard keeps them from
        // touching the activity or resources then.
        if (!isAdded) { return }

        pendingAwakeItem?.apply {
            activity?.runOnUiThread(PlaybackStateUpdater(this@BaseActivityLogDetailFragment, this))
        }
        // Playback starts on the stored player once its file exists, after the row update has been
        // posted.
        activityLogPlayer?.startPlayback()
    }

    final override fun onDownloadFailed(e: DownloadTaskException?) {
        if (!isAdded) { return }

        // The failed row is reset and forgotten. Monitoring logs show an audio-not-ready dialog,
        // and others show a generic error dialog.
        pendingAwakeItem?.let {
            activity?.runOnUiThread(PlaybackStateUpdater(it, this, 0))
            pendingAwakeItem = null

            if (this is MonitoringActivityLogFragment) {
                CommonDialog.showDialog(
                    requireActivity(),
                    getString(R.string.activity_log_audio_not_ready_title),
                    getString(R.string.activity_log_audio_not_ready_message),
                    getString(R.string.button_ok),
                    icon = R.drawable.ic_dialog_wrong_circled
                )
            } else {
                CommonDialog.PredefinedDialogs.showErrorDialog(
                    requireActivity()
                )
            }
        }
    }

    final override fun onDownloadStarted() {
        pendingAwakeItem?.let {
            activity
                ?.runOnUiThread(UiUpdateTask(it, 0f, 0))
        }
    }

    final override fun onPlaybackProgress(position: Long) {
        // Progress updates are dropped while the fragment is not resumed.
        if (!isResumed) {
            return
        }

        activityLogPlayer?.let { player ->
            pendingAwakeItem?.let {
                // Length derived from the sample count: 96000 samples gives 96000 / 48000 * 1000 =
                // 2000. Counts under 48 round down to 0, and that update is skipped.
                val duration =
                    (player.oggPlayer.sampleCount / 48000f * 1000f).toInt()
                        .toLong()

                if (duration == 0L) {
                    return
                }

                activity
                    ?.runOnUiThread(PlaybackProgressUpdater(position, duration, it))
            }
        }
    }
}
