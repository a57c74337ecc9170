/*
 * Builds and drives the parent station settings screen for the focused station held in the
 * activity-scoped ParentStationViewModel. onCreatePreferences fills the noise and motion
 * sensitivity lists from their enums. onResume registers the fragment as a settings listener, so
 * remote changes to mic sensitivity, motion sensitivity, avatar or loaded settings update the
 * shown values, and onPause removes it. Taps go through onPreferenceTreeClick to navigation
 * targets or a rename dialog, and the motion popup's choice comes back through onDialogResult.
 * With a connected parent station, list setup and listener registration are skipped.
 */
package com.eldalix.android.ttmonitor.ui.settings.parent_station

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.navigation.navOptions
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat

import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.extensions.navigate
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.ui.dialogs.AbstractPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.dialogs.MotionDetectionSetupPopupDialogFragment
import com.eldalix.android.ttmonitor.ui.parent_station.ParentStationViewModel
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.pairing.PairedDevicesManager
import com.eldalix.ttm.backend.common.types.MicSensitivityLevel
import com.eldalix.ttm.backend.common.video.motiondetection.CameraMotionDetectionSensitivity
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.settings.BabyStationSettingsListener
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.RestoreParentStation
import com.eldalix.android.ttmonitor.activity.DispatchingCallback
import com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard.DashboardClickHandler
import com.eldalix.android.ttmonitor.ui.settings.parent_station.DeviceNameCallback

import pb.PbComm

/**
 * Registered as a remote settings listener in onResume and removed in onPause, so callbacks only
 * arrive while it is registered.
 */
class PSSettingsFragment :
    BasePreferenceFragment(),
    BabyStationSettingsListener,
    AbstractPopupDialogFragment.FinishDialogListener {

    /**
     * Shared with the hosting activity, so focusedStation here is the same station the rest of the
     * parent station UI uses, and every settings read goes through it.
     */
    val viewModel: ParentStationViewModel by activityViewModels()

    /**
     * One instance per fragment, used both to look up the stored custom name and to carry out the
     * rename.
     */
    private val pairedDevicesManager = PairedDevicesManager()
    /**
     * Holds the latest dialog from the rename flow; the confirm handler dismisses whatever is here
     * before replacing it with the progress dialog.
     */
    var dialog: AlertDialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must run first, because every preference getter below looks up keys in this inflated
        // hierarchy and throws if a key is missing.
        setPreferencesFromResource(R.xml.preferences_parent_station, rootKey)

        // With a connected parent station, both list preferences get a single empty entry and
        // value, and setup stops here. onResume returns early on the same check, so no listener is
        // added.
        if (RestoreParentStation.hasConnectedParentStations()) {
            noiseSensitivityPreference.entries = arrayOf("")
            noiseSensitivityPreference.entryValues = arrayOf("")
            motionDetectionPreference.entries = arrayOf("")
            motionDetectionPreference.entryValues = arrayOf("")
            return
        }

        // Entries and values come from the same enum order and are both reversed, so index i of
        // each still belongs to the same level; with five levels, the first shown entry is the
        // last declared level's label, paired with that level's value.
        MicSensitivityLevel.values().also { levels ->
            noiseSensitivityPreference.entries =
                levels.map { level ->
                    when (level) {
                        MicSensitivityLevel.VERY_LOW ->
                            MyApp.appContext.getString(R.string.noise_sensitivity_very_low)
                        MicSensitivityLevel.LOW ->
                            MyApp.appContext.getString(R.string.noise_sensitivity_low)
                        MicSensitivityLevel.MEDIUM ->
                            MyApp.appContext.getString(R.string.noise_sensitivity_medium)
                        MicSensitivityLevel.HIGH ->
                            MyApp.appContext.getString(R.string.noise_sensitivity_high)
                        MicSensitivityLevel.VERY_HIGH ->
                            MyApp.appContext.getString(R.string.noise_sensitivity_very_high)
                    }
                }.toTypedArray().reversedArray()
            noiseSensitivityPreference.entryValues = levels.map { it.value.toString() }.toTypedArray().reversedArray()
            // Not persisted locally; the shown value comes from onMicSensitivityChanged, which
            // writes level.value as a string, the same form used in entryValues.
            noiseSensitivityPreference.isPersistent = false
            noiseSensitivityPreference.onPreferenceChangeListener = DispatchingCallback(8, this)
        }

        // Decides whether the motion preference is offered at all.
        val hasMotionDetectionFeature = viewModel.focusedStation.supportedFeatures
            .isSupported(PbComm.SupportedFeaturesType.MOTION_DETECTION)

        motionDetectionPreference.run {
            if (hasMotionDetectionFeature) {
                val params = CameraMotionDetectionSensitivity.values().also { levels ->
                    entries =
                        levels.map { level ->
                            when (level) {
                                CameraMotionDetectionSensitivity.OFF ->
                                    MyApp.appContext.getString(R.string.motion_detection_sensitivity_off)
                                CameraMotionDetectionSensitivity.LOW ->
                                    MyApp.appContext.getString(R.string.noise_sensitivity_low)
                                CameraMotionDetectionSensitivity.MEDIUM ->
                                    MyApp.appContext.getString(R.string.noise_sensitivity_medium)
                                CameraMotionDetectionSensitivity.HIGH ->
                                    MyApp.appContext.getString(R.string.noise_sensitivity_high)
                            }
                        }.toTypedArray()
                    // Values are enum names. onMotionSensitivityChanged and onDialogResult set
                    // the value by name, so these must stay in step.
                    entryValues = levels.map { it.name }.toTypedArray()
                }
                // The ordinal can index params directly because params is values() in declaration
                // order, so the chosen value is the stored sensitivity's own name.
                val selectedParam = viewModel.focusedStation.babyStationSettings.getMotionDetectionSensitivity().ordinal
                value = params[selectedParam].name
                isVisible = true
            } else {
                // When hidden, the lists get a single empty entry and value, as in the
                // connected-station case.
                isVisible = false
                entries = arrayOf("")
                entryValues = arrayOf("")
            }
        }

        val deviceName = viewModel.focusedStation.device.name
        deviceNamePreference.run {
            summary = deviceName
            // Rename is only offered for the own device; onSettingsLoaded applies the same check
            // again.
            isVisible = viewModel.focusedStation.device.isOwnDevice()
        }
    }

    override fun onSettingsLoaded() {
        // If no avatar is set, the summary becomes null and the preference shows no summary text.
        myDogPreference.summary = viewModel.focusedStation.babyStationSettings.getAvatar()?.getName()
        deviceNamePreference.isVisible = viewModel.focusedStation.device.isOwnDevice()
    }

    /**
     * Avatar changes reuse the full settings refresh.
     */
    override fun onAvatarChanged() = onSettingsLoaded()

    /**
     * These getters look the preference up on every access rather than caching it; the !! throws
     * if the key is missing from the XML.
     */
    private val myDogPreference get() = findPreference<Preference>(getString(R.string.preference_key_my_dog))!!
    private val deviceNamePreference get() = findPreference<Preference>(getString(R.string.preference_key_device_name))!!

    /**
     * The cast throws if the lookup returns null or a preference that is not a ListPreference.
     */
    private val motionDetectionPreference get() =
        findPreference<Preference>(getString(R.string.preference_screen_motion_detection)) as ListPreference
    private val noiseSensitivityPreference get() =
        findPreference<Preference>(getString(R.string.preference_key_noise_sensitivity)) as ListPreference

    override fun onMicSensitivityChanged(level: MicSensitivityLevel) {
        // Writes the same string form used in entryValues, so the list can find the matching
        // entry.
        noiseSensitivityPreference.value = level.value.toString()
    }

    /**
     * Mic range changes are not shown on this screen.
     */
    override fun onMicRangeChanged(level: Float) {
    }

    /**
     * Only the motion preference is intercepted; every other preference gets the default dialog.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference.key == getString(R.string.preference_screen_motion_detection)) {
            // The tag check stops repeated taps from stacking popups. onDialogResult matches on
            // this same tag string.
            if (childFragmentManager.findFragmentByTag("MotionDetectionSetupPopupDialogFragment") == null) {
                MotionDetectionSetupPopupDialogFragment().show(childFragmentManager, "MotionDetectionSetupPopupDialogFragment")
            }
            // Returning here skips the default ListPreference dialog, so the list's own choice
            // dialog never opens for motion detection.
            return
        }
        super.onDisplayPreferenceDialog(preference)
    }

    override fun onMotionSensitivityChanged(params: CameraMotionDetectionSensitivity) {
        val paramsArray = CameraMotionDetectionSensitivity.values()
        // The shown value is taken from the argument reported for the focused station.
        motionDetectionPreference.value = paramsArray[params.ordinal].name
    }

    /**
     * Closes the first open PreferenceDialogFragmentCompat found in parentFragmentManager before
     * pausing.
     */
    override fun onPause() {
        parentFragmentManager.fragments.filterIsInstance<PreferenceDialogFragmentCompat>().firstOrNull()?.dismiss()
        super.onPause()
        viewModel.focusedStation.babyStationSettings.listeners.remove(this)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return when (preference.key) {
            getString(R.string.preference_key_my_dog) -> {
                // With an empty avatar table, the editor opens with no avatar and default
                // transitions; otherwise the current avatar is passed along with slide animations.
                if (viewModel.focusedStation.babyStationSettings.avatarsDao.loadAll().size <= 0) {
                    navigate(PSSettingsFragmentDirections.actionPSSettingsFragmentToAvatarEditFragment(null, true), null)
                } else {
                    val options = navOptions {
                        anim {
                            enter = R.anim.slide_in_right
                            exit = R.anim.slide_out_left
                            popEnter = R.anim.slide_in_left
                            popExit = R.anim.slide_out_right
                        }
                    }
                    val avatar = viewModel.focusedStation.babyStationSettings.getAvatar()
                    navigate(PSSettingsFragmentDirections.actionPSSettingsFragmentToAvatarEditFragment(avatar, true), options)
                }
                true
            }
            getString(R.string.preference_key_device_name) -> {
                val device = viewModel.focusedStation.device
                // Stored name of the paired device, falling back to the name the device reports
                val currentName = pairedDevicesManager.deviceRepository.getById(device.jid.localPart)
                    ?.get(BaseDbDevice.CUSTOM_NAME, true) ?: device.name
                // The validator rejects blank names with a hint. The text field starts from
                // device.name, while currentName appears only in the message. The confirm handler
                // shows progress and starts the rename, and DeviceNameCallback gets this fragment
                // and the new name.
                CommonDialog.showTextInputDialog(
                    requireContext(),
                    getString(R.string.rename_device_title),
                    getString(R.string.rename_device_dialog_message, currentName),
                    { newName ->
                        dialog?.dismiss()
                        val progressDialog = CommonDialog.createProgressDialog(requireContext(), getString(R.string.avatar_saving))
                        dialog = progressDialog
                        progressDialog.show()
                        // newName!! throws if the dialog passes a null name.
                        pairedDevicesManager.renameDevice(device, newName!!, DeviceNameCallback(this, newName))
                    },
                    getString(R.string.button_rename),
                    defaultText = device.name,
                    validator = {
                        if (it.isBlank()) getString(R.string.rename_device_not_valid_hint) else null
                    },
                    iconRes = R.drawable.ic_device_pairing_phone_circled
                )
                true
            }
            getString(R.string.preference_screen_events) -> {
                // Freemium accounts get the premium screen instead of the event settings.
                if (CloudAccount.isFreemium()) {
                    PremiumFragmentNavigator.showPremiumScreen(
                        this,
                        FreemiumBannerType.EVENT_SETTINGS,
                        null
                    )
                } else {
                    navigate(PSSettingsFragmentDirections.actionPSSettingsFragmentToEventSettingsFragment(), null)
                }

                true
            }
            getString(R.string.preference_screen_notifications) -> {
                navigate(PSSettingsFragmentDirections.actionPSSettingsFragmentToNotificationSettingsFragment(), null)
                true
            }
            getString(R.string.preference_screen_advanced_settings) -> {
                navigate(PSSettingsFragmentDirections.actionPSSettingsFragmentToPSAdvancedSettingsFragment(), null)
                true
            }
            else -> super.onPreferenceTreeClick(preference)
        }
    }

    override fun onResume() {
        super.onResume()

        // Same guard as in onCreatePreferences; with a connected parent station no listener is
        // added, so no callbacks update this screen.
        if (RestoreParentStation.hasConnectedParentStations()) return

        viewModel.focusedStation.babyStationSettings.addListener(this)

        // Hides the avatar preference for other devices. Nothing here makes it visible again, so
        // for the own device its visibility comes from the XML.
        if (!viewModel.focusedStation.device.isMyDevice()) {
            myDogPreference.isVisible = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // binding!! throws if the base class has no binding at this point.
        binding!!.toolbar.toolbarWhite.run {
            title = getString(R.string.settings)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener(DashboardClickHandler(10, this@PSSettingsFragment))
        }
    }

    /**
     * Only results carrying the popup's tag are handled; others are ignored.
     */
    override fun onDialogResult(itemNumber: Int, fragment: String) {
        if (fragment == "MotionDetectionSetupPopupDialogFragment") {
            // A result of -2 leaves the value unchanged. Any other number is used as an ordinal,
            // so a value outside the enum range throws ArrayIndexOutOfBoundsException.
            if (itemNumber == -2) return
            val sensitivity = CameraMotionDetectionSensitivity.values()[itemNumber]
            // Sets the displayed value by name, matching the entryValues built from enum names.
            motionDetectionPreference.value = sensitivity.name
        }
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers instead of through a
         * getter.
         */
        @JvmField
        val DEFAULT_VALUE = 0
    }
}
