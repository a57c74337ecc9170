/*
 * Reacts to clicks in popup dialogs, chosen by mode. Mode 0 handles the audio alert dialog's
 * buttons and stores the chosen tune on confirm. Mode 1 handles a tap on a tune in that dialog's
 * list by playing a preview and remembering the tune. Other modes forward clicks from the motion
 * detection info popup. Modes 0 and 1 work on one fragment: mode 1 sets selectedTune, which mode 0
 * later stores.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import com.eldalix.ttm.backend.common.audio.OggPlayer
import com.eldalix.ttm.backend.common.audio.StopMethod
import com.eldalix.ttm.backend.common.audio.files.OggParseException
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationSettingsEditor
import java.io.File
import java.io.IOException

class PopupButtonClickListener(private val fragment: AbstractPopupDialogFragment, private val mode: Int) :
    DialogInterface.OnClickListener {
    
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                // The bare cast throws unless the fragment has this type, and smart-casts it for
                // the lines below.
                fragment as SelectAudioAlertPopupDialogFragment
                // Only the negative and positive buttons are handled; any other button does
                // nothing.
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog?.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        val selectedValue = fragment.selectedTune
                        
                        ParentStation.settings.userDefaults
                            .storeValue(
                                "audioNotificationTune",
                                selectedValue.value,
                                false
                            )
                        fragment.handleButtonClick(which, "SelectAudioAlertDialogFragment")
                    }
                }
            }
            1 -> {
                fragment as SelectAudioAlertPopupDialogFragment
                // which is the tapped item's position, so the list must show the tunes in enum
                // order; position 2 picks the third entry of AudioNotificationTune.values().
                val selectedValue = AudioNotificationTune.values()[which]
                
                // start audio preview
                val editor: ParentStationSettingsEditor = fragment.settingsEditor
                
                // The player is created once and kept on the editor, so later taps reuse it.
                if (editor.oggPlayer == null) {
                    editor.oggPlayer =
                        OggPlayer()
                }
                
                // A preview still playing is stopped before the next one.
                val player: OggPlayer = editor.oggPlayer!!
                if (player.isPlaying) {
                    player.stop(StopMethod.FORCE_STOP, null)
                }
                
                try {
                    val oggFile = File(selectedValue.fileName)
                    editor.oggPlayer!!.loadFile(oggFile)
                    editor.oggPlayer!!.play()
                } catch (e: IOException) {
                    ParentStationSettingsEditor.LOGGER.severe("Could not open OGG file.")
                    CrashlyticsLogger.logException(e)
                    e.printStackTrace()
                } catch (e: OggParseException) {
                    ParentStationSettingsEditor.LOGGER.severe("Could not parse OGG file.")
                    CrashlyticsLogger.logException(e)
                    e.printStackTrace()
                }
                
                fragment.selectedTune = selectedValue
            }
            else -> {
                fragment as MotionDetectionInfoPopupDialogFragment
                
                fragment.handleButtonClick(which, "MotionDetectionInfoPopupDialogFragment")
            }
        }
        
    }
    
}
