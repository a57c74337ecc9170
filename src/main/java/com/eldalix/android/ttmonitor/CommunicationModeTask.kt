/*
 * Switches the platform audio mode between normal and in-communication and ties a headset-plug
 * receiver to that switch. The receiver stored on MyAudioManager serves as the flag for the
 * current state. Entering registers a receiver only when none exists, and leaving acts only when
 * one exists, so repeated runs with the same mode do nothing. The class is a Runnable, so the
 * caller decides which thread runs it.
 */
package com.eldalix.android.ttmonitor

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger

/**
 * mode is a platform AudioManager mode constant. Only MODE_NORMAL leaves; any other value, for
 * example MODE_IN_CALL, enters MODE_IN_COMMUNICATION.
 */
class CommunicationModeTask(private val manager: MyAudioManager, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            // Leave communication mode and stop listening for headset changes
            AudioManager.MODE_NORMAL -> {
                manager.headsetReceiver?.let {
                    try {
                        val androidAudioManager = MyApp.appContext()
                            .getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        androidAudioManager.mode = AudioManager.MODE_NORMAL
                        androidAudioManager.abandonAudioFocus(null)
                    } catch (e: SecurityException) {
                        // The exception is dropped so the receiver below is still unregistered and
                        // cleared.
                        e.toString()
                    }
                    MyApp.appContext().unregisterReceiver(it)
                    manager.headsetReceiver = null
                }
            }

            // Enter communication mode and start listening for headset changes
            else -> {
                if (manager.headsetReceiver == null) {
                    val androidAudioManager =
                        MyApp.appContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    try {
                        androidAudioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    } catch (e: SecurityException) {
                        CrashlyticsLogger.logException(e)
                    }
                    MyAudioManager.applyAudioMode()
                    val headsetIntentFilter = IntentFilter()
                    headsetIntentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG)
                    // Setting the field marks communication mode as entered, and MODE_NORMAL later
                    // unregisters this same instance.
                    manager.headsetReceiver = HeadsetPlugReceiver(manager)
                    MyApp.appContext().registerReceiver(manager.headsetReceiver, headsetIntentFilter)
                }
            }
        }
    }

}
