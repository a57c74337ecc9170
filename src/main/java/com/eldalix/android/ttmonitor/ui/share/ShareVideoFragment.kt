package com.eldalix.android.ttmonitor.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentShareVideoBinding
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.VideoActivityLogEventModel
import java.io.File

/**
 * A video of a baby station (a recording just made, or one from the activity log): plays it with
 * its controls and offers it for sharing or deleting. Argument "source": the video's file or URL.
 */
class ShareVideoFragment : BaseShareFragment() {

    enum class PlaybackState { STOPPED, PREPARING, PLAYING }

    private var _binding: FragmentShareVideoBinding? = null
    val binding: FragmentShareVideoBinding
        get() = _binding!!

    var player: ExoPlayer? = null
        private set

    var playbackState = PlaybackState.STOPPED

    /** Moves the time bar along while the video plays. */
    val progressRunnable = ShareVideoRunnable(this, 1)

    private var event: VideoActivityLogEventModel? = null

    /** The video's file or URL. */
    val source: String?
        get() = arguments?.getString(ARG_SOURCE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        event?.let { viewModel.activityLogEvent = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentShareVideoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.inflateMenu(R.menu.menu_share)
        binding.toolbar.title = getString(R.string.share_video_title)
        binding.toolbar.setOnMenuItemClickListener { handleMenuItemClick(this, it) }
        binding.controls.btnPlay.setOnClickListener(ShareVideoClickListener(this, 0))
        binding.controls.btnPause.setOnClickListener(ShareVideoClickListener(this, 1))
        binding.controls.root.setOnClickListener(ShareVideoClickListener(this, 2))
        // A video of the activity log: its file is downloaded, then it plays and is offered.
        if (source == null && viewModel.activityLogEvent != null) {
            viewModel.shareFileResult.observe(viewLifecycleOwner) { onLogVideo(it.shareFile?.file) }
            viewModel.getShareFile(requireArguments().getLong(ARG_OFFSET))
        }
    }

    /** The activity log's video arrived (null: it could not be had); a tap on play waits for it. */
    private fun onLogVideo(file: File?) {
        if (file == null) {
            playbackState = PlaybackState.STOPPED
            CommonDialog.PredefinedDialogs.showErrorDialog(requireActivity())
        }
        file?.let { requireArguments().putString(ARG_SOURCE, it.path) }
        if (playbackState == PlaybackState.PREPARING) loadAndPlay() else refreshPlayback()
    }

    /** Makes the player, once. */
    fun prepareAndPlay() {
        if (player == null) {
            player = ExoPlayer.Builder(requireContext()).build().also { binding.playerView.player = it }
        }
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    /** Loads the video into the player and plays it from the start. */
    fun loadAndPlay() {
        val uri = source ?: return
        player?.run {
            setMediaItem(MediaItem.fromUri(if (uri.startsWith("/")) android.net.Uri.fromFile(File(uri)) else android.net.Uri.parse(uri)))
            prepare()
        }
        startPlayback()
    }

    fun startPlayback() {
        player?.playWhenReady = true
        playbackState = PlaybackState.PLAYING
        refreshPlayback()
    }

    fun pausePlayback() {
        player?.pause()
        playbackState = PlaybackState.STOPPED
        refreshPlayback()
    }

    /** The play and pause buttons, the loading and the time bar follow the player. */
    fun refreshPlayback() {
        if (!isAdded || _binding == null) return
        val playing = playbackState == PlaybackState.PLAYING
        binding.controls.btnPlay.visibility = if (playing) View.GONE else View.VISIBLE
        binding.controls.btnPause.visibility = if (playing) View.VISIBLE else View.GONE
        binding.loadingIndicator.visibility = if (playbackState == PlaybackState.PREPARING) View.VISIBLE else View.GONE
        view?.removeCallbacks(progressRunnable)
        if (playing && player != null) view?.post(progressRunnable)
    }

    fun showControls() {
        binding.controls.controlsContainer.visibility = View.VISIBLE
        binding.controls.controlsTop.visibility = View.VISIBLE
        binding.controls.controlsBottom.visibility = View.VISIBLE
    }

    fun hideControls() {
        view?.removeCallbacks(progressRunnable)
    }

    /** Offers the video for sharing. */
    fun shareMedia() {
        val file = source?.let { File(it) }?.takeIf { it.exists() } ?: return
        shareFile(file, "video/mp4", getString(R.string.share_video_title))
    }

    /** The share sheet was left: the video is played on from where it stood. */
    fun onShareFinished() {
        refreshPlayback()
    }

    /** Deletes a video just recorded and closes the screen. */
    fun deleteMedia() {
        if (shareType == ShareType.CAPTURE) source?.let { File(it).delete() }
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        view?.removeCallbacks(progressRunnable)
        player?.release()
        player = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_SOURCE = "source"

        @JvmStatic
        fun handleMenuItemClick(fragment: ShareVideoFragment, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menuShare -> fragment.shareMedia()
                R.id.menuDelete -> fragment.deleteMedia()
                else -> return false
            }
            return true
        }

        /** A video from the activity log, played from the offset. */
        @JvmStatic
        fun newInstance(shareType: ShareType, event: VideoActivityLogEventModel?, offset: Long, source: String?): ShareVideoFragment =
            ShareVideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SHARE_TYPE, shareType)
                    putLong(ARG_OFFSET, offset)
                    putString(ARG_SOURCE, source)
                }
                this.event = event
            }

        /** A video just recorded on a station. */
        @JvmStatic
        fun create(shareType: ShareType, event: VideoActivityLogEventModel?, stationId: String?, source: String?): ShareVideoFragment =
            ShareVideoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SHARE_TYPE, shareType)
                    putString(ARG_STATION_ID, stationId)
                    putString(ARG_SOURCE, source)
                }
                this.event = event
            }
    }
}
