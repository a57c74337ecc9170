package com.eldalix.android.ttmonitor.ui.dialogs

import android.widget.SeekBar
import com.eldalix.android.ttmonitor.databinding.DialogSeekBarBinding

/**
 * Hands each position of the seek bar dialog's bar to [progressChange] while it moves.
 */
internal class SeekBarListener(
    private val progressChange: (progress: Int) -> Unit,
    private val binding: DialogSeekBarBinding
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        progressChange(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
