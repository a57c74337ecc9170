/*
 * When the MediaPlayer is prepared, marks the wrapper prepared and takes its loading view out of
 * layout.
 */
package app.ui.callbacks

import android.media.MediaPlayer
import android.view.View
import com.eldalix.android.ttmonitor.view.VimeoPlayerWrapper

class VimeoPreparedListener(
    val wrapper: VimeoPlayerWrapper
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer) {
        wrapper.isPrepared = true
        wrapper.binding.loadingView.setVisibility(View.GONE)
    }
}
