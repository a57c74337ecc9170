/*
 * Popup fragment for choosing the parent station's audio notification tune from a single-choice
 * list. Its init reads the stored tune string from the station's user defaults and maps it to
 * DISCREET or MELODIC, falling back to DEFAULT for any other value, and that tune picks the
 * preselected item. Item clicks go to a PopupButtonClickListener with kind 1, and both buttons
 * share one with kind 0. The settings editor is created with the fragment and released in
 * onDestroy.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.displayName
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.AudioNotificationTune
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationSettingsEditor

class SelectAudioAlertPopupDialogFragment : AbstractPopupDialogFragment() {
    val settingsEditor = ParentStationSettingsEditor()
    var selectedTune: AudioNotificationTune

    init {
        val storedTuneValue = ParentStation.settings.userDefaults.getString("audioNotificationTune")
        selectedTune = when(storedTuneValue) {
            AudioNotificationTune.DISCREET.value -> AudioNotificationTune.DISCREET
            AudioNotificationTune.MELODIC.value -> AudioNotificationTune.MELODIC
            else -> {
                AudioNotificationTune.DEFAULT
            }
        }
        titleText = MyApp.appContext.getString(R.string.sound_type_title)
        positiveText = MyApp.appContext.getString(R.string.button_ok)
        negativeText = MyApp.appContext.getString(R.string.button_cancel)
    }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // One listener instance serves both the positive and the negative button.
            val listener = PopupButtonClickListener(this, 0)

            return MaterialAlertDialogBuilder(requireActivity())
                .setTitle(titleText)
                .setSingleChoiceItems(
                    AudioNotificationTune.values().map { it.displayName() }.toTypedArray(),
                    AudioNotificationTune.values().indexOf(selectedTune),
                    PopupButtonClickListener(this, 1)
                )
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(negativeText, listener)
                .create()
        }

        override fun onDestroy() {
            super.onDestroy()
            // Releasing here rather than on dialog dismissal keeps the editor available for the
            // fragment's whole lifetime.
            settingsEditor.release()
        }

    companion object
}
