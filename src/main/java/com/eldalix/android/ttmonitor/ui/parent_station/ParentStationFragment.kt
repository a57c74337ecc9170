package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.ParentStationNavCallback
import com.eldalix.android.ttmonitor.databinding.FragmentParentStationBinding
import com.eldalix.android.ttmonitor.extensions.canShowNotifications
import com.eldalix.android.ttmonitor.ui.parent_station.views.ConnectedStationsView
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.stations.receiver.VideoFlashlightCommand
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StopMonitoringsResults
import pb.PbAppState

/**
 * The parent station's live monitoring (destination `parentStationFragment`): shows the focused
 * baby station's preview ([PSPreviewBabyFragment]) or its video ([PSPreviewVideoFragment]) as a
 * child screen and answers the previews' buttons (stop, video, light) and menu (night mode).
 */
class ParentStationFragment : Fragment(R.layout.fragment_parent_station) {
    val binding by viewBinding(FragmentParentStationBinding::class.java)
    val viewModel: ParentStationViewModel by activityViewModels()

    /** The progress shown while the monitoring stops. */
    var progressDialog: AppCompatDialog? = null

    /** The picture-in-picture window's parameters (none while the screen has no such window). */
    var pipModeManager: PipModeManager? = null

    /** The panel of the connected baby stations (several stations only). */
    var connectedStationsView: ConnectedStationsView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without notifications the parent hears of nothing in the background: the page that
        // says so opens once as the screen opens.
        if (savedInstanceState == null && !requireContext().canShowNotifications()) {
            PlatformThreading.post(ParentStationActionRunnable(this, 0))
        }
        // The parent's first visit of the screen shows the welcome sheet.
        val settings = MyApp.getSettings()
        if (savedInstanceState == null && !settings.preferences.getBoolean("parent_welcome_shown", false)) {
            settings.saveBoolean("parent_welcome_shown", true)
            PlatformThreading.post(ParentStationActionRunnable(this, 1))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.previewContainer) == null) {
            showPreview(if (viewModel.isVideoActive) PSPreviewVideoFragment() else PSPreviewBabyFragment())
        }
        connectedStationsView = view.findViewById<ConnectedStationsView>(R.id.recyclerView).apply {
            dashboardClickListener = View.OnClickListener { onButton(ParentStationViewModel.Buttons.DASHBOARD) }
            addStationClickListener = View.OnClickListener {
                findNavController().navigate(ParentStationFragmentDirections.actionParentStationFragmentAddStation())
            }
            if (Stations.ParentStation.isRunning()) setParentStation(Stations.ParentStation.getParentStation())
        }
        viewModel.buttonEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { onButton(it) }
        }
        viewModel.menuEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { onMenuButton(it) }
        }
    }

    fun showPreview(preview: Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.previewContainer, preview).commit()
    }

    private fun onButton(button: ParentStationViewModel.Buttons) {
        when (button) {
            ParentStationViewModel.Buttons.STOP -> stopMonitoring()
            ParentStationViewModel.Buttons.START_VIDEO -> {
                viewModel.isVideoActive = true
                showPreview(PSPreviewVideoFragment())
            }
            ParentStationViewModel.Buttons.STOP_VIDEO -> showPreview(PSPreviewBabyFragment())
            ParentStationViewModel.Buttons.LIGHT -> toggleLight()
            ParentStationViewModel.Buttons.DASHBOARD -> showDashboard()
            else -> {}
        }
    }

    private fun onMenuButton(button: ParentStationViewModel.MenuButtons) {
        when (button) {
            ParentStationViewModel.MenuButtons.NIGHT_MODE -> childFragmentManager.beginTransaction()
                .add(R.id.previewContainer, PSNightModeFragment()).commit()
            ParentStationViewModel.MenuButtons.SETTINGS ->
                findNavController().navigate(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_PSSettingsFragment))
            // The activity log, every-noise and lullaby screens are not in the build.
            else -> {}
        }
    }

    /** The dashboard of the connected stations (from the stations panel, or restored). */
    private fun showDashboard() {
        val multiParentStation = Stations.ParentStation.getParentStation().multiParentStation
        if (multiParentStation.displayType != PbAppState.ParentStationState.ParentStationDisplayType.DASHBOARD) {
            multiParentStation.showDashboard()
        }
        showPreview(PSDashboardFragment())
    }

    /** Turns the baby station's light (its flashlight, or its screen) on or off. */
    private fun toggleLight() {
        val flashlight = viewModel.focusedStation.video.cameraManager.flashlight
        val intensity = if (flashlight.intensity > 0) flashlight.intensity else 1.0f
        flashlight.commandSender.send(
            VideoFlashlightCommand(CommonMessages.SetVideoFlashlightMessage(!flashlight.isEnabled, intensity), 1)
        )
    }

    /** Ends the monitoring of every baby station and goes back to the device selection. */
    fun stopMonitoring() {
        if (Stations.ParentStation.isRunning()) {
            Stations.ParentStation.getParentStation().stop(null, null)
        }
        viewModel.onSessionsStopped()
        ParentStationNavCallback(findNavController()).onResult(true)
    }

    /** The baby stations' answers to the last stop (whether a lullaby still plays on one). */
    var stopMonitoringsResults: StopMonitoringsResults? = null

    /** The stop went through and no lullaby is left playing: these sessions end, then the device selection shows. */
    fun stopSessions(sessions: List<*>) {
        sessions.forEach { (it as? ParentToBabySession)?.disconnectFromBabyStation(null, null) }
        ParentStationNavCallback(findNavController()).onResult(true)
    }

    /** The video preview ended: the station's preview is shown again. */
    fun onVideoDidStop() {
        if (isAdded && childFragmentManager.findFragmentById(R.id.previewContainer) is PSPreviewVideoFragment) {
            showPreview(PSPreviewBabyFragment())
        }
    }

    fun updateWebRtcInfo() {}
}
