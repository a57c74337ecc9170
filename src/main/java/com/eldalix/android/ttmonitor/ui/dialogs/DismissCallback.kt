/*
 * Dismiss listener whose work depends on kind: with 0 it passes the seek bar's current progress to
 * a callback, and with any other value it runs a negative reaction at most once.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import com.eldalix.android.ttmonitor.databinding.DialogSeekBarBinding
import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class DismissCallback(
    val source: Any,
    val kind: Int,
    val target: Any
) : DialogInterface.OnDismissListener {

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                // The casts rely on source and target having the types matching kind; a mismatch
                // throws ClassCastException here.
                val change = source as (progress: Int) -> Unit
                val seekBar = target as DialogSeekBarBinding
                change(seekBar.seekBar.progress)
            }

            else -> {
                // The negative reaction runs only on the first dismissal
                val dismissed = source as Ref.BooleanRef
                val negativeReaction = target as () -> Unit
                // The flag is a mutable box, so every holder of the same box sees it set and later
                // dismissals skip the reaction.
                if (!dismissed.element) {
                    dismissed.element = true
                    negativeReaction()
                }
            }
        }
    }

}
