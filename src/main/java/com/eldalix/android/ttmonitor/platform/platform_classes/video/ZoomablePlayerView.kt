/*
 * Extends the Media3 PlayerView so that playback renders into the ZoomableVideoTextureView found
 * in its layout, which adds pinch and pan zoom. setPlayer moves a single listener from the old
 * player to the new one and hands the texture view to the player when it supports setting a video
 * surface. The listener forwards each positive video size to the texture view as a width/height
 * ratio, which sets its zoom limits. Click listeners and visibility are passed down to the texture
 * view, because it is the view that handles touches.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.media3.common.DeviceInfo
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.common.tasks.stations.VideoScaling

class ZoomablePlayerView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null
) : PlayerView(context, attrs) {
  /**
   * The cast fails at construction if the layout's player_texture_view is not a
   * ZoomableVideoTextureView.
   */
  private val videoTextureView = findViewById<View>(R.id.player_texture_view) as ZoomableVideoTextureView

  override fun setOnClickListener(listener: View.OnClickListener?) {
    videoTextureView.setOnClickListener(listener)
  }

  private val playerListener = object : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
      // Zero sizes, such as an unknown size, are skipped, which also avoids dividing by zero;
      // 1920x1080 gives 1.78.
      if (videoSize.width > 0 && videoSize.height > 0) {
        videoTextureView.setFrameAspectRatio(videoSize.width.toFloat() / videoSize.height)
      }
    }
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {}
    override fun onTracksChanged(tracks: Tracks) {}
    override fun onCues(cues: List<Cue>) {}
    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {}
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
    override fun onSurfaceSizeChanged(width: Int, height: Int) {}
    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onCues(cueGroup: CueGroup) {}
    override fun onMetadata(metadata: Metadata) {}
  }
  
  init {
    videoTextureView.scaling = VideoScaling.SCALE_TO_FIT
    // Fill stretches the frame layout over the whole view; the texture view's own matrix then fits
    // the frame inside it.
    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
  }

  override fun setPlayer(player: Player?) {
    // The listener is removed from the previous player before super replaces it, so the old player
    // stops resizing this view.
    getPlayer()?.removeListener(playerListener)

    super.setPlayer(player)

    player?.let {
      if (player.isCommandAvailable(Player.COMMAND_SET_VIDEO_SURFACE)) {
        player.setVideoTextureView(videoTextureView)
      }
      if (player.isCommandAvailable(Player.COMMAND_GET_TEXT)) {
        // Shows the player's current subtitles at once instead of waiting for the next cue change.
        subtitleView?.setCues(player.currentCues.cues)
      }
      player.addListener(playerListener)
    }
  }

  override fun setVisibility(visibility: Int) {
    super.setVisibility(visibility)

    videoTextureView.visibility = visibility
  }
}
