package com.eldalix.android.ttmonitor.ui.share

/** Loads the video of the share screen into its player and plays it. */
class ShareVideoFragmentLoadUrlAndPlayAction(val fragment: ShareVideoFragment) : () -> Unit {
    override fun invoke() {
        fragment.loadAndPlay()
    }
}
