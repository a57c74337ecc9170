package com.eldalix.android.ttmonitor.helpers

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * What the parent feels when push to talk starts: a short vibration tells that the microphone now
 * reaches the baby station.
 */
class TalkFeedback(private val context: Context) {

    /** How many times talking started (the vibrations given). */
    var talkStarts = 0
        private set

    fun onTalkStarted() {
        talkStarts++
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    companion object {
        const val VIBRATION_MILLIS = 50L
    }
}
