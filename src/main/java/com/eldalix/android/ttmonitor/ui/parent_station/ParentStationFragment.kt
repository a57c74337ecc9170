package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.ParentStationNavCallback
import com.eldalix.android.ttmonitor.databinding.FragmentParentStationBinding

/**
 * The parent station's live monitoring (destination `parentStationFragment`): shows the focused
 * baby station's preview as a child screen and answers the screen's buttons (stop, video).
 */
class ParentStationFragment : Fragment(R.layout.fragment_parent_station) {
    val binding by viewBinding(FragmentParentStationBinding::class.java)
    val viewModel: ParentStationViewModel by activityViewModels()

    /** The progress shown while the monitoring stops. */
    var progressDialog: AppCompatDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isMonitoring.value = Stations.ParentStation.isRunning()
        viewModel.buttonEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { onButton(it) }
        }
    }

    private fun onButton(button: ParentStationViewModel.Buttons) {
        when (button) {
            ParentStationViewModel.Buttons.STOP -> stopMonitoring()
            else -> {}
        }
    }

    /** Ends the monitoring of every baby station and goes back to the device selection. */
    fun stopMonitoring() {
        if (Stations.ParentStation.isRunning()) {
            Stations.ParentStation.getParentStation().stop(null, null)
        }
        viewModel.onSessionsStopped()
        ParentStationNavCallback(findNavController()).onResult(true)
    }

    /** The video preview ended: the station's preview is shown again. */
    fun onVideoDidStop() {
        viewModel.isVideoActive = false
    }

    fun updateWebRtcInfo() {}
}
