/*
 * Queues communication-mode start and stop tasks on one named executor, and separately offers a
 * static routine that chooses speaker or earpiece from the current headset state, which the plug
 * receiver calls directly.
 */
package com.eldalix.android.ttmonitor

import android.content.Context
import android.media.AudioManager
import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor

class MyAudioManager {
    val executor: MySingleThreadExecutor =
        MySingleThreadExecutor(
            "audioModeExecutor"
        )
    var headsetReceiver: HeadsetPlugReceiver? = null

    enum class HeadsetState {
        HEADSET_OFF,
        HEADSET_ON,
        BLUETOOTH_ON
    }

    /**
     * The lock covers only handing the task to the executor; the task itself runs later without
     * holding it.
     */
    @Synchronized
    fun startCommunicationMode() {
        executor.execute(CommunicationModeTask(this,1))
    }

    @Synchronized
    fun stopCommunicationMode() {
        executor.execute(CommunicationModeTask(this, 0))
    }


    companion object {
        // The speaker is used only while no wired or Bluetooth headset is connected.
        fun applyAudioMode() {
            val audioManager = MyApp.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Both branches end in MODE_IN_COMMUNICATION; they differ only in the speakerphone
            // flag.
            if (audioManager.isWiredHeadsetOn || audioManager.isBluetoothScoOn) {
                audioManager.isSpeakerphoneOn = false
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            } else {
                audioManager.isSpeakerphoneOn = true
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            }
        }

    }
}
