/*
 * When the MediaPlayer reports completion, makes the wrapper's play button and thumbnail visible
 * again without touching the player.
 */
package app.ui.callbacks

import android.media.MediaPlayer
import android.view.View
import com.eldalix.android.ttmonitor.view.VimeoPlayerWrapper

class VimeoCompletionListener(
    val wrapper: VimeoPlayerWrapper
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        val binding = wrapper.binding
        binding.playButton.setVisibility(View.VISIBLE)
        binding.thumbnail.setVisibility(View.VISIBLE)
    }
}
