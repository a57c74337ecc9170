/*
 * Handles three click targets on a ShareVideoFragment, chosen by mode. Mode 0 plays, mode 1
 * pauses, and any other value toggles the playback controls. Play and pause set the fragment's
 * PlaybackState before acting on the player. The play path picks its action from the player's
 * current state.
 */
package com.eldalix.android.ttmonitor.ui.share

import android.view.View
import androidx.media3.common.Player

class ShareVideoClickListener(
        val fragment: ShareVideoFragment,
        val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                fragment.prepareAndPlay()
                fragment.playbackState = ShareVideoFragment.PlaybackState.PREPARING
                val loadUrlAndPlay = ShareVideoFragmentLoadUrlAndPlayAction(fragment)
                // A null player matches no branch, so only prepareAndPlay and the state change
                // take effect. While buffering, nothing more is done.
                when (fragment.player?.playbackState) {
                    Player.STATE_IDLE -> {
                        loadUrlAndPlay.invoke()
                    }
                    Player.STATE_BUFFERING -> {
                    }
                    Player.STATE_READY -> {
                        fragment.startPlayback()
                    }
                    Player.STATE_ENDED -> {
                        // A capture without a loaded source has to be loaded again before playing.
                        if (fragment.shareType == ShareType.CAPTURE && fragment.viewModel.sharedText == null) {
                            loadUrlAndPlay.invoke()
                        } else {
                            // Any other ended video restarts from the default position instead of
                            // being loaded again.
                            fragment.player?.seekToDefaultPosition()
                            fragment.startPlayback()
                        }
                    }
                }
            }
            1 -> {
                fragment.pausePlayback()
                fragment.playbackState = ShareVideoFragment.PlaybackState.STOPPED
                // playWhenReady is cleared only when the player is not idle. With a null player,
                // isIdle is false and the safe call does nothing.
                val isIdle = fragment.player?.playbackState == Player.STATE_IDLE
                if (!isIdle) {
                    fragment.player?.playWhenReady = false
                }
            }
            else -> {
                // Visible controls are hidden by making all three containers INVISIBLE, which
                // keeps their layout space, and then calling hideControls. Otherwise showControls
                // runs. Only the hide path checks isAdded.
                if (fragment.binding.controls.controlsContainer.visibility == View.VISIBLE) {
                    if (fragment.isAdded) {
                        fragment.binding.controls.controlsContainer.visibility = View.INVISIBLE
                        fragment.binding.controls.controlsTop.visibility = View.INVISIBLE
                        fragment.binding.controls.controlsBottom.visibility = View.INVISIBLE

                        fragment.hideControls()
                    }
                } else {
                    fragment.showControls()
                }
            }
        }
    }
}
