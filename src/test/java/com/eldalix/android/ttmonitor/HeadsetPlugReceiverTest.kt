package com.eldalix.android.ttmonitor

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Communication mode listens for headset plugs and moves the sound between speaker and headset. */
@RunWith(RobolectricTestRunner::class)
class HeadsetPlugReceiverTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private fun settle(manager: MyAudioManager) {
        manager.executor.submit {}.get(5, TimeUnit.SECONDS)
    }

    @Suppress("DEPRECATION")
    @Test
    fun headsetPlugBroadcastMovesSoundOffTheSpeaker() {
        val manager = MyAudioManager()
        manager.startCommunicationMode()
        settle(manager)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)
        val receiver = manager.headsetReceiver!!
        assertTrue(shadowOf(app as android.app.Application).registeredReceivers.any { it.broadcastReceiver === receiver })

        audio.isWiredHeadsetOn = true
        app.sendBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG))
        ShadowLooper.idleMainLooper()
        assertFalse(audio.isSpeakerphoneOn)

        // other broadcasts leave the mode alone
        audio.isWiredHeadsetOn = false
        receiver.onReceive(app, Intent(Intent.ACTION_SCREEN_ON))
        assertFalse(audio.isSpeakerphoneOn)

        manager.stopCommunicationMode()
        settle(manager)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertNull(manager.headsetReceiver)
        assertFalse(shadowOf(app as android.app.Application).registeredReceivers.any { it.broadcastReceiver === receiver })
    }
}
