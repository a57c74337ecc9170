package com.eldalix.android.ttmonitor.ui.select_device

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.navigation.ActionOnlyNavDirections
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPsSelectDeviceBinding
import com.eldalix.android.ttmonitor.extensions.navigateTo
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.system.PlatformThreading
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.common.tasks.xmpp.RosterChangedListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartCallbacks
import pb.PbAppState

/**
 * The parent station's device selection: the paired baby stations that are monitoring now, one
 * button each; a tap connects to that station and opens the live view. With none monitoring, the
 * "no station found" page is shown. Argument `isMonitoringJustFinished`: opened after a
 * monitoring ended.
 */
class PSSelectDeviceFragment : BaseConnectionToBabyStationFragment(R.layout.fragment_ps_select_device) {
    val binding by viewBinding(FragmentPsSelectDeviceBinding::class.java)

    private var connecting = false

    private val rosterListener = RosterChangedListener {
        PlatformThreading.runOnMainThread { if (hasView) showStations() }
    }

    val isMonitoringJustFinished: Boolean
        get() = arguments?.getBoolean("isMonitoringJustFinished") ?: false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showStations()
    }

    override fun onStart() {
        super.onStart()
        AppSession.getInstance().xmppClient.roster.addListener(rosterListener)
        showStations()
    }

    override fun onStop() {
        super.onStop()
        AppSession.getInstance().xmppClient.roster.removeListener(rosterListener)
    }

    /** The baby stations of the roster that are monitoring (their presence is a sender's). */
    fun stationsToConnect(): List<BabyStationToConnect> =
        AppSession.getInstance().xmppClient.roster.senderDevices.map { device ->
            val avatarId = device.presence.payload?.optString("avatar_id")
            val avatar = if (avatarId.isNullOrEmpty()) null else BabyStationToConnect.avatarsDao.getAvatar(avatarId)
            BabyStationToConnect(device, avatar, device.isMyDevice)
        }

    private fun showStations() {
        val list = binding.content.stationsList
        list.removeAllViews()
        val stations = stationsToConnect()
        if (stations.isEmpty()) {
            if (AppSession.getInstance().isConnected && isResumedOrStarted()) {
                navigateTo(ActionOnlyNavDirections(R.id.action_PSSelectDeviceFragment_to_noStationFoundFragment), null)
            }
            return
        }
        stations.forEach { station ->
            val button = Button(requireContext())
            button.text = station.avatar?.name?.let { "${station.device.name} - $it" } ?: station.device.name
            button.tag = station
            button.isEnabled = !connecting
            button.setOnClickListener { scrollToPositionAndConnect(station) }
            list.addView(button)
        }
    }

    private fun isResumedOrStarted() = lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)

    /** Brings the station's entry into view and connects to it. */
    fun scrollToPositionAndConnect(station: BabyStationToConnect) {
        val list = binding.content.stationsList
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.tag == station }?.let {
            binding.content.scrollView.smoothScrollTo(0, it.top)
        }
        connect(station)
    }

    private fun connect(station: BabyStationToConnect) {
        if (connecting) return
        connecting = true
        binding.content.progressBar.visibility = View.VISIBLE
        showStations()
        val displayType = PbAppState.ParentStationState.ParentStationDisplayType.SINGLE_STATION_VIEW
        startMonitorings(ImmutableList.of(station), displayType, object : StartCallbacks.StartMonitoringsCallback {
            override fun finished(
                connectedSessions: ImmutableList<ParentToBabySession>,
                firstSession: ParentToBabySession?,
                displayType: PbAppState.ParentStationState.ParentStationDisplayType,
                failedResult: ImmutableList<StartCallbacks.StartResult>
            ) {
                connecting = false
                if (!hasView) return
                binding.content.progressBar.visibility = View.GONE
                if (firstSession != null) {
                    navigateTo(ActionOnlyNavDirections(R.id.action_PSSelectDeviceFragment_to_parentStationFragment), null)
                } else {
                    showStations()
                    CommonDialog.showItemsDialog(
                        requireActivity(), getString(R.string.select_device_connect_failed), null,
                        failedResult.map { it.station.device.name + " (" + it.error + ")" },
                        R.drawable.ic_dialog_wrong_circled,
                        ContextCompat.getColor(requireContext(), R.color.warning)
                    )
                }
            }

            override fun unableToStart() {
                connecting = false
                if (!hasView) return
                binding.content.progressBar.visibility = View.GONE
                showStations()
                CommonDialog.PredefinedDialogs.showUnableToStartDialog(requireActivity())
            }
        })
    }
}
