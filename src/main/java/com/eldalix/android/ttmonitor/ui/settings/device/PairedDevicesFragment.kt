/*
 * Shows paired devices as a list grouped under header rows, and lets the user rename or remove
 * each one through a popup menu on its row. A PairedDevicesManager owned by the fragment supplies
 * the groups, device list, database, and the rename and removal operations; it is released in
 * onDestroy. onResume rebuilds the list and attaches a change listener and a PairingStateObserver,
 * and onStop clears that observer again. Removal runs through DeviceRemovalConfirmation and
 * RemoveDeviceResultCallback, which share the progressDialog field with this fragment to show and
 * dismiss the busy dialog.
 */
package com.eldalix.android.ttmonitor.ui.settings.device

import android.os.Bundle
import android.view.View
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.itemanimators.SlideDownAlphaAnimator
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.MainActivity
import com.eldalix.android.ttmonitor.databinding.FragmentPairedDevicesBinding
import com.eldalix.android.ttmonitor.extensions.setNavigationListener
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.android.ttmonitor.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.ttmonitor.ui.settings.device.items.DevicesHeaderItem
import com.eldalix.android.ttmonitor.ui.settings.device.items.PairedDeviceItem
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.common.database.model.BaseDbDevice
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.common.tasks.pairing.DeviceRemovalCallback
import com.eldalix.ttm.backend.common.tasks.pairing.DevicesChangeObserver
import com.eldalix.ttm.backend.common.tasks.pairing.PairedDevicesManager
import com.eldalix.ttm.backend.common.tasks.pairing.PasswordRemovalCallback
import com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups.PairingGroup

class PairedDevicesFragment : BaseFragment(R.layout.fragment_paired_devices) {

    /**
     * The shared busy dialog. It is set by showDeletingDialog and by the rename flow, and
     * RemoveDeviceResultCallback dismisses it and sets it back to null. It is public so those
     * helper classes can reach it.
     */
    var progressDialog: AlertDialog? = null

    /**
     * Stores the new dialog in progressDialog and shows it. DeviceRemovalConfirmation calls this
     * just before it hands off to the removal callback.
     */
    fun showDeletingDialog() {
        progressDialog = CommonDialog.createProgressDialog(
            requireActivity(),
            getString(R.string.deleting_device_dialog_message)
        ).also {
            it.show()
        }
    }

    /**
     * Locks the screen to portrait only on phones when MainActivity hosts the fragment; on tablets
     * or under other hosts it may rotate.
     */
    override fun isPortraitOnly() = !AndroidUtils.isTablet() && activity is MainActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    private val binding by viewBinding<FragmentPairedDevicesBinding>()

    override fun onDestroy() {
        super.onDestroy()
        // The manager lives as long as the fragment instance, so it is released here rather than
        // when the view goes away.
        pairedDevicesManager.release()
    }

    override fun onStop() {
        super.onStop()
        // Detaches the pairing state observer while the screen is stopped; onResume installs a
        // fresh one.
        pairedDevicesManager.observerHolder.setObserver(null)
    }

    override fun onResume() {
        super.onResume()
        // The list is refreshed before the listener and observer are attached, so it shows current
        // state even if no change event follows.
        refreshDevices()
        pairedDevicesManager.deviceList.addListener(DevicesChangeObserver(pairedDevicesManager))
        pairedDevicesManager.observerHolder.setObserver(PairingStateObserver(this))
    }

    override fun onPause() {
        super.onPause()
        // Closes any open row menu so it does not stay up over a paused screen.
        actionMenuPopup?.dismissMenu()
    }

    /**
     * Holds header rows and device rows in one list; refreshDevices reuses these item objects from
     * one refresh to the next.
     */
    private val adapter = FastItemAdapter<AbstractItem<*>>()
    /**
     * The row menu currently shown. It is kept so that a newly opened menu, or onPause, can
     * dismiss it.
     */
    private var actionMenuPopup: MyDroppyMenuPopup? = null

    private val pairedDevicesManager: PairedDevicesManager = PairedDevicesManager()

    /**
     * Rebuilds the rows from the manager's groups, reusing existing header and device items so
     * their view holders carry over. For example, a signed-in account "Home" with two own devices
     * and one other device gives: header Home, device, device, header for other devices, device.
     */
    @UiThread
    fun refreshDevices() {
        val groups = pairedDevicesManager.deviceGroups()
        // With no groups at all, every row is removed, headers included.
        if (groups.isEmpty()) {
            adapter.clear()
            return
        }

        val items = mutableListOf<AbstractItem<*>>()
        groups.forEach { group ->
            val disclaimer = when (group.pairingGroup) {
                // Own devices get a header only when a cloud account exists and its name is not
                // blank. Otherwise their rows appear with no header above them.
                PairingGroup.OWN_DEVICES -> CloudAccount.getInstance()?.getAccountName()?.takeIf { it.isNotBlank() }
                PairingGroup.OTHER_DEVICES -> getString(R.string.paired_devices_other_devices)
                else -> null
            }
            if (disclaimer != null) {
                // An existing header is reused when its title equals the new text; otherwise a new
                // header item is created.
                items += adapter.adapterItems
                    .firstOrNull { item -> item is DevicesHeaderItem && item.title == disclaimer }
                    ?: DevicesHeaderItem(disclaimer)
            }

            // Device rows are matched by bare JID, so a device whose resource part changed still
            // keeps its row. The reused item then takes the new device object and, if it is on
            // screen, is re-bound immediately.
            group.devices.forEach { device ->
                val item = adapter.adapterItems
                    .firstOrNull { item ->
                        (item as? PairedDeviceItem)?.device?.jid?.toBareString() == device.jid.toBareString()
                    } as? PairedDeviceItem ?: PairedDeviceItem(device)

                item.device = device
                item.viewHolder?.bind(item)
                items += item
            }
        }

        adapter.setNewList(items, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.myToolbar.setTitle(getString(R.string.paired_devices_title))

        // The navigation icon and the action button share one listener class, told apart by the
        // second argument, 0 or 1.
        binding.myToolbar.setNavigationListener(ToolbarNavigationListener(this, 0))

        binding.recyclerView.adapter = adapter

        binding.recyclerView.layoutManager = LinearLayoutManager(activity)

        // Rows slide in and fade out over 500 ms when the list changes.
        binding.recyclerView.itemAnimator = SlideDownAlphaAnimator().apply {
            addDuration = 500
            removeDuration = 500
        }

        binding.actionButton.setOnClickListener(ToolbarNavigationListener(this, 1))

        // Only device rows expose a click target, their menu button; header rows return null and
        // get no click hook.
        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is PairedDeviceItem.ViewHolder) {
                    viewHolder.menuButton
                } else {
                    null
                }
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                if (item is PairedDeviceItem) {
                    val builder = MyDroppyMenuPopup.MyBuilder(requireActivity(), v)

                    // Rename is offered only for own devices, and delete only for devices that are
                    // not permanent; a row matching neither gets a menu with no items.
                    if (item.device.isOwnDevice()) {
                        builder.addHiddenItem(ACTION_RENAME, getString(R.string.button_rename))
                    }

                    if (!item.device.isPermanent) {
                        builder.addHiddenItem(ACTION_DELETE, getString(R.string.button_delete))
                    }

                    builder.setOnItemSelectedListener { id, _ ->
                        when (id) {
                            ACTION_RENAME -> {
                                val device = item.device
                                // The prompt text uses the stored custom name when the database
                                // has a record for the JID's local part, and falls back to the
                                // device name otherwise. The input field itself starts with
                                // device.name.
                                val initialName = pairedDevicesManager.deviceDatabase
                                    .findByJid(device.jid.localPart)
                                    ?.get(BaseDbDevice.CUSTOM_NAME, true) ?: device.name

                                // validateCallback returns a hint for blank input and null to
                                // accept it. On accept, okCallback dismisses any earlier progress
                                // dialog, shows a saving one, and lets DeviceRenameCallback handle
                                // the outcome.
                                CommonDialog.showInputDialog(
                                    requireActivity(),
                                    getString(R.string.rename_device_title),
                                    getString(
                                        R.string.rename_device_dialog_message,
                                        initialName
                                    ),
                                    okCallback = { name ->
                                        progressDialog?.dismiss()
                                        progressDialog = CommonDialog.createProgressDialog(
                                            requireActivity(),
                                            getString(R.string.avatar_saving)
                                        ).also {
                                            it.show()
                                        }
                                        pairedDevicesManager.renameDevice(
                                            device,
                                            name!!,
                                            DeviceRenameCallback(this@PairedDevicesFragment)
                                        )
                                    },
                                    buttonLabel = getString(R.string.button_rename),
                                    initialValue = device.name,
                                    icon = R.drawable.ic_device_pairing_phone_circled,
                                    validateCallback = { name ->
                                        if (name.isBlank()) {
                                            getString(R.string.rename_device_not_valid_hint)
                                        } else {
                                            null
                                        }
                                    }
                                )
                            }
                            ACTION_DELETE -> {
                                val device = item.device
                                val confirmation = DeviceRemovalConfirmation(this@PairedDevicesFragment, device)
                                val resultCallback = RemoveDeviceResultCallback(this@PairedDevicesFragment)

                                // Own devices use the password prompt only when signed in with no
                                // cached credentials, and the plain confirmation otherwise. The
                                // last DeviceRemovalCallback argument is 0 for own devices and 1
                                // for other devices.
                                if (device.isOwnDevice()) {
                                    // Signed-in owners confirm the removal with their account password
                                    if (CloudAccount.isSignedIn() && pairedDevicesManager.cachedCredentials == null) {
                                        confirmation.confirmPasswordRemoval(
                                            PasswordRemovalCallback(pairedDevicesManager, device, resultCallback)
                                        )
                                    } else {
                                        confirmation.confirmDeviceRemoval(
                                            DeviceRemovalCallback(pairedDevicesManager, device, resultCallback, 0)
                                        )
                                    }
                                } else {
                                    confirmation.confirmDeviceRemoval(
                                        DeviceRemovalCallback(pairedDevicesManager, device, resultCallback, 1)
                                    )
                                }

                                // The event is logged as soon as the confirmation dialog is
                                // opened, before the user answers, with the device count at that
                                // moment.
                                AnalyticsEventLogger.getInstance()
                                    .logEvent(
                                        "device_removed",
                                        hashMapOf<String, Any>(
                                            "devices_count" to pairedDevicesManager.deviceList.devices.size
                                        )
                                    )
                            }
                        }
                    }
                    // Offsets the menu 16 dp horizontally from its anchor button, with no vertical
                    // shift.
                    builder.xOffset = AndroidUtils.dpToPx(16f)
                    builder.yOffset = 0

                    val popup = builder.build()
                    popup.setDisplayMode(PSDisplayMode.NORMAL)
                    popup.showMenu()

                    // The previous menu is closed only after the new one is shown, so at most one
                    // menu is tracked at a time.
                    actionMenuPopup?.dismissMenu()
                    actionMenuPopup = popup
                }
            }
        })
    }

    /**
     * Menu item ids given to the popup builder and matched again in its selection listener.
     */
    private companion object {
        const val ACTION_RENAME = 0
        const val ACTION_DELETE = 1
    }
}
