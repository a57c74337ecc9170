/*
 * Lists each permission among microphone, camera and Do Not Disturb that PermissionManager reports
 * as not granted, one row per permission, in that fixed order. Rows are added in onViewCreated, so
 * the list reflects the grant state when the view is built. The host supplies confirmCallback for
 * the button and dismissCallback for any dismissal; both are plain fields.
 */
package com.eldalix.android.ttmonitor.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPermissionListDialogBinding
import com.eldalix.android.ttmonitor.databinding.ViewPsAlertdialogPermissionListItemBinding
import com.eldalix.android.ttmonitor.extensions.setupWithView
import com.eldalix.android.ttmonitor.manager.PermissionManager
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment

class PermissionListDialogFragment : BaseDialogFragment() {

    /**
     * BIND attaches to the view returned by onCreateView, so the binding is only usable from
     * onViewCreated until the view is destroyed.
     */
    val binding: FragmentPermissionListDialogBinding by viewBinding(CreateMethod.BIND)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permission_list_dialog, container, false)
    }

    override fun onBackPressed(): Boolean = true

    /**
     * Public, but it needs an attached activity and a created view. Each call appends one more row
     * to the end of the container.
     */
    fun addPermissionItem(@DrawableRes icon: Int, title: String, subtitle: String) {
        // Inflated without a parent; addView below attaches it with the container's default layout
        // params.
        val itemLayoutBinding = ViewPsAlertdialogPermissionListItemBinding.inflate(requireActivity().layoutInflater)
        itemLayoutBinding.icon.setImageResource(icon)
        itemLayoutBinding.titlePermission.text = title
        itemLayoutBinding.subtitlePermission.text = subtitle
        binding.container.addView(itemLayoutBinding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setupWithView(view)

        binding.toolbar.toolbarWhite.apply {
            // The empty title leaves only the close icon visible.
            title = ""
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { dismiss() }
        }

        val permissionManager = PermissionManager

        // Checked one by one, so if only camera and DND are missing, exactly those two rows
        // appear. If all are granted, the container stays empty.
        if (!permissionManager.isMicPermissionGranted(requireContext()))
            addPermissionItem(
                R.drawable.ic_permission_microphone,
                getString(R.string.microphone_permission_title),
                getString(R.string.permission_list_microphone_message)
            )

        if (!permissionManager.isCameraPermissionGranted(requireContext()))
            addPermissionItem(
                R.drawable.ic_permission_camera,
                getString(R.string.camera_permission_title),
                getString(R.string.permission_list_camera_message)
            )

        if (!permissionManager.isDndModePermissionGranted(requireContext()))
            addPermissionItem(
                R.drawable.ic_permission_do_not_disturb_mode,
                getString(R.string.dnd_mode_title),
                getString(R.string.permission_list_dnd_message)
            )

        binding.setPermissionsButton.setOnClickListener {
            // Does not dismiss the dialog; closing it is left to the callback, and a null callback
            // makes the button do nothing.
            confirmCallback?.invoke()
        }
    }

    var confirmCallback: (() -> Unit)? = null
    var dismissCallback: (() -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super for every dismissal, including the toolbar close icon, so the host
        // hears about each way the dialog closes.
        dismissCallback?.invoke()
    }
}
