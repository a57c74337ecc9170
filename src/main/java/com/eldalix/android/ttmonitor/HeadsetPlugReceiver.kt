/*
 * Listens for headset plug broadcasts and, on each one, reapplies audio routing through
 * MyAudioManager's companion routine; other actions are ignored.
 */
package com.eldalix.android.ttmonitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HeadsetPlugReceiver(private val manager: MyAudioManager) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        when (intent.action) {
            Intent.ACTION_HEADSET_PLUG -> {

                MyAudioManager.applyAudioMode()
            }
        }
    }
}
