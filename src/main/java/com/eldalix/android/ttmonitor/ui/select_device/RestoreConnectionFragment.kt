/*
 * Restores saved parent-to-baby monitoring sessions when this screen starts, then sends the user
 * to the parent station screen or to device selection. onStart picks one of three paths: go
 * straight to the parent station, start a restore now, or retry later through a main-thread
 * handler. The restore runs through RestoreParentStation's listener, starts monitoring for
 * reachable stations, prepares the activity-scoped ParentStationViewModel and lists unreachable
 * stations in a dialog. A companion flag shared by all instances blocks overlapping restores;
 * every listener callback clears it and calls notifyRestoreFinished. Pending retries are cancelled
 * in onStop, and the event bus is registered only between onStart and onStop.
 */
package com.eldalix.android.ttmonitor.ui.select_device

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels

import by.kirich1409.viewbindingdelegate.viewBinding

import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.databinding.FragmentRestoreConnectionBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.addBackPressedCallback
import com.eldalix.android.ttmonitor.extensions.areNotificationsAllowed
import com.eldalix.android.ttmonitor.extensions.launchOnLifecycle
import com.eldalix.android.ttmonitor.extensions.navigateTo
import com.eldalix.android.ttmonitor.helpers.EmptyBackPressedCallback
import com.eldalix.android.ttmonitor.helpers.Event
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.NetworkUtils
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.ttm.backend.monitors.PersistentAppState
import com.eldalix.ttm.backend.monitors.notifications.XmppPushNotificationsConfiguration
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.StartCallbacks

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pb.PbAppState

class RestoreConnectionFragment : BaseConnectionToBabyStationFragment(R.layout.fragment_restore_connection) {
    private val binding by viewBinding(FragmentRestoreConnectionBinding::class.java)
    /**
     * Main-looper handler for retries. Each reschedule calls removeCallbacksAndMessages(null)
     * first, so at most one restoreRunnable is pending at a time.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val restoreRunnable = Runnable { restoreMonitoring() }

    init {
        // Keeps this fragment instance when the activity is recreated, so the handler and its
        // pending runnable survive configuration changes.
        setRetainInstance(true)
    }

    override fun onCreate(arguments: Bundle?) {
        super.onCreate(arguments)
        this@RestoreConnectionFragment.addBackPressedCallback(EmptyBackPressedCallback)
    }

    override fun onStart() {
        super.onStart()
        BusProvider.register(this@RestoreConnectionFragment)
        // Registration happens before this check, so the bus stays registered on this path until
        // onStop runs.
        if (!NetworkUtils.isNetworkAvailable(MyApp.getAppContext())) {
            // With no network the restore is skipped entirely, MainActivity is relaunched, and the
            // loading animation below is never started.
            MainActivity.start(MyApp.getAppContext())
            return
        }
        when {
            // Order matters: a running station wins, a never-started one is restored now, and a
            // started but not running one is retried after 10 seconds.
            Stations.ParentStation.isRunning() -> navigateToParentStation()
            !Stations.ParentStation.started -> restoreMonitoring()
            else -> {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(restoreRunnable, 10000L)
            }
        }
        // Reached on all three branches of the when, but not on the no-network path.
        binding.isLoading.playAnimation()
    }

    override fun onStop() {
        super.onStop()
        BusProvider.unregister(this@RestoreConnectionFragment)
        // Cancels any pending retry so restoreMonitoring never fires after onStop.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Because the subscription is sticky, an event posted before onStart registered the bus is
     * still delivered on registration. Removing it afterwards stops it from firing again on the
     * next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onOfflineModeCanRestoreMonitoring(event: Events.OfflineModeCanRestoreMonitoring) {
        restoreMonitoring()
        BusProvider.removeStickyEvent(event)
    }

    @Synchronized
    private fun restoreMonitoring() {
        // A second request during an active restore does not start another one. It re-arms a
        // single 5-second retry, which keeps re-arming until a listener callback clears the flag.
        if (isRestoring) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(restoreRunnable, 5000L)
            return
        }

        isRestoring = true
        Stations.ParentStation.restoreInProgress = true
        // With nothing saved, the flag is cleared right away and MainActivity takes over. No
        // listener callback runs on this path.
        if (!RestoreParentStation.hasSessionsToRestore()) {
            // nothing to restore
            MainActivity.start(MyApp.getAppContext())
            isRestoring = false
            return
        }

        // In every callback below, the flag reset and notifyRestoreFinished sit outside the
        // launchOnLifecycle blocks that do navigation and dialogs.
        RestoreParentStation.restore(object : RestoreParentStation.Listener {
            override fun restorerDidProcessStations(accessibleStations: ArrayList<BabyStationToConnect>, inaccessibleStations: ArrayList<BabyStationToConnect>, personStationDisplayType: PbAppState.ParentStationState.ParentStationDisplayType) {
                if (accessibleStations.isNotEmpty()) {
                    // Only reachable stations are started. Stations the restorer already marked
                    // inaccessible go straight to the failure dialog later.
                    startMonitorings(ImmutableList.copyOf(accessibleStations), personStationDisplayType, object : StartCallbacks.StartMonitoringsCallback {
                        override fun finished(connectedSessions: ImmutableList<ParentToBabySession>, firstSession: ParentToBabySession?, displayType: PbAppState.ParentStationState.ParentStationDisplayType, failedResult: ImmutableList<StartCallbacks.StartResult>) {
                            // A non-null firstSession means at least one station connected, so the
                            // parent station screen is shown. Otherwise the user goes to device
                            // selection.
                            if (firstSession !== null) {
                                launchOnLifecycle {
                                    // Saved state for this JID is read once and then removed, so a
                                    // later restore does not reapply it.
                                    val sessionToRestore = PersistentAppState.getInstance().getConnectedParentStation(firstSession.remoteJid)
                                    if (sessionToRestore !== null) {
                                        PersistentAppState.getInstance().removeConnectedParentStation(firstSession.remoteJid)
                                    }

                                    // Activity-scoped, so this state is shared with the parent
                                    // station screen this flow navigates to.
                                    val viewModel by activityViewModels<ParentStationViewModel>()

                                    // the flag survives the reset only when it was already set
                                    val preservedFlag = viewModel.preservedFlag.value
                                    viewModel.resetState()
                                    if (preservedFlag == true) {
                                        viewModel.preservedFlag.postValue(true)
                                    }
                                    // Mute is enabled only when saved state exists and had mute
                                    // on. Without saved state it is turned off.
                                    viewModel.setMuteModeEnabled(sessionToRestore !== null && sessionToRestore.muteModeEnabled)

                                    val notificationsAllowed = MyApp.getAppContext().areNotificationsAllowed()
                                    // When ParentStation does not require notifications, they are
                                    // needed unless all three user-default flags are disabled.
                                    // checkNotNull throws if the configuration instance is
                                    // missing.
                                    val notificationsNeeded = if (!ParentStation.requiresNotifications()) {
                                        Preconditions.checkNotNull(XmppPushNotificationsConfiguration.instance, "XmppPushNotificationsConfiguration not initialized")
                                        val configuration = XmppPushNotificationsConfiguration.instance
                                        val allNotificationsDisabled = configuration.userDefaults.getBoolean("ns_awake_disabled") &&
                                                configuration.userDefaults.getBoolean("ns_sleeping_disabled") &&
                                                configuration.userDefaults.getBoolean("ns_motion_disabled")
                                        !allNotificationsDisabled
                                    } else {
                                        true
                                    }
                                    // Reduces to notificationsAllowed || !notificationsNeeded. For
                                    // example, needed but not allowed gives false, while not
                                    // needed gives true whatever the permission.
                                    viewModel.notificationsAvailableEvent.postValue(Event(notificationsNeeded && notificationsAllowed || !notificationsNeeded))

                                    // Replays the saved video state as a button event for the
                                    // parent station screen.
                                    if (sessionToRestore !== null && sessionToRestore.videoEnabled) {
                                        viewModel.buttonEvent.postValue(Event(ParentStationViewModel.Buttons.START_VIDEO))
                                    }
                                    // Uses the display type from the restorer, not the displayType
                                    // passed to finished.
                                    if (personStationDisplayType == PbAppState.ParentStationState.ParentStationDisplayType.DASHBOARD) {
                                        viewModel.buttonEvent.postValue(Event(ParentStationViewModel.Buttons.DASHBOARD))
                                    }

                                    // The failure dialog is queued before navigation, so partially
                                    // failed restores still report which stations did not connect.
                                    showRestoreFailedDialog(failedResult)
                                    navigateToParentStation()
                                }
                            } else {
                                // Marks the station prepared on this failure path and on
                                // unableToStart and restorerDidNotFindSessionsToRestore.
                                Stations.ParentStation.prepared = true
                                launchOnLifecycle {
                                    showRestoreFailedDialog(failedResult)
                                    navigateToSelectDevice()
                                }
                            }

                            isRestoring = false
                            BusProvider.notifyRestoreFinished()
                        }

                        override fun unableToStart() {
                            Stations.ParentStation.prepared = true
                            launchOnLifecycle {
                                CommonDialog.PredefinedDialogs.showUnableToStartDialog(requireActivity())
                            }

                            isRestoring = false
                            BusProvider.notifyRestoreFinished()
                        }

                        // Appends each failed start to the restorer's inaccessibleStations list in
                        // place. The dialog appears only if the combined list is non-empty; for
                        // example, 1 inaccessible plus 2 failed gives 3 rows.
                        private fun showRestoreFailedDialog(failedResult: ImmutableList<StartCallbacks.StartResult>) {
                            failedResult.forEach { result ->
                                inaccessibleStations.add(result.station)
                            }
                            if (inaccessibleStations.isNotEmpty()) {
                                launchOnLifecycle {
                                    this@RestoreConnectionFragment.showRestoreFailedDialog(inaccessibleStations)
                                }
                            }
                        }
                    })
                } else {
                    // stations are not connected
                    launchOnLifecycle {
                        navigateToSelectDevice()
                        // Unlike the helper inside the callback, this always shows the dialog,
                        // even when inaccessibleStations is empty.
                        showRestoreFailedDialog(inaccessibleStations)
                    }

                    isRestoring = false
                    BusProvider.notifyRestoreFinished()
                }
            }

            override fun restorerDidNotFindSessionsToRestore() {
                Stations.ParentStation.prepared = true

                launchOnLifecycle {
                    navigateToSelectDevice()
                    // Shows the failure dialog with an empty item list when no sessions were
                    // found.
                    showRestoreFailedDialog(emptyList())
                }

                isRestoring = false
                BusProvider.notifyRestoreFinished()
            }
        })
    }

    private fun navigateToParentStation() {
        this@RestoreConnectionFragment.navigateTo(RestoreConnectionFragmentDirections.actionRestoringConnectionFragmentToParentStationFragment(), null)
    }

    private fun navigateToSelectDevice() {
        this@RestoreConnectionFragment.navigateTo(RestoreConnectionFragmentDirections.actionRestoringConnectionFragmentToPSSelectDeviceFragment(false), null)
    }

    /**
     * Each row is the device name plus " - " and the avatar name when an avatar exists. For
     * example, device "Crib" with avatar "Blue" gives "Crib - Blue", and with no avatar just
     * "Crib".
     */
    private fun showRestoreFailedDialog(stationsList: List<BabyStationToConnect>) {
        val failedConnections = arrayListOf<String>()
        stationsList.forEach { station ->
            failedConnections.add(station.device.name +
                    if (station.avatar !== null) " - ${station.avatar?.name}" else "")
        }

        CommonDialog.showItemsDialog(
            requireActivity(), getString(R.string.restore_session_failed_title),
            getString(R.string.restore_session_failed_message),
            failedConnections,
            R.drawable.ic_dialog_wrong_circled,
            ContextCompat.getColor(requireContext(), R.color.warning)
        )
    }

    companion object {
        /**
         * Kept in the companion so it is shared by every instance. A restore started by one
         * instance blocks restores from any other until a listener callback clears it.
         */
        private var isRestoring: Boolean = false
    }
}
