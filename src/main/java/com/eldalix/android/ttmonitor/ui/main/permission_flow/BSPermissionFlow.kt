package com.eldalix.android.ttmonitor.ui.main.permission_flow

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.ui.dialogs.PermissionListDialogFragment

/**
 * Asks for the permissions the baby station needs (microphone, camera, notifications) before it
 * starts. The hosting fragment, a [Listener], hears whether monitoring may start.
 */
class BSPermissionFlow : Fragment() {

    interface Listener {
        /** Every needed permission is granted: the baby station may start. */
        fun onPermissionsGranted()
        fun onPermissionsDenied()
    }

    private val request = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
        finish(results.values.all { it })
    }

    /** Adds the flow to [host] (once, under its tag) and starts asking. */
    fun show(host: Fragment) {
        if (isAdded) {
            askForPermissions()
            return
        }
        host.childFragmentManager.beginTransaction().add(this, TAG).commitNow()
        askForPermissions()
    }

    /**
     * With permissions missing, the list of them is shown first; its button asks for them, closing
     * it without asking denies.
     */
    private fun askForPermissions() {
        val missing = neededPermissions().filter {
            ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            finish(true)
            return
        }
        val list = PermissionListDialogFragment()
        var confirmed = false
        list.confirmCallback = {
            confirmed = true
            list.dismiss()
            request.launch(missing.toTypedArray())
        }
        list.dismissCallback = { if (!confirmed) finish(false) }
        list.show(childFragmentManager, PermissionListDialogFragment::class.java.simpleName)
    }

    private fun finish(granted: Boolean) {
        val listener = parentFragment as? Listener
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (granted) listener?.onPermissionsGranted() else listener?.onPermissionsDenied()
    }

    companion object {
        const val TAG = "BSPermissionFlow"

        fun neededPermissions(): List<String> {
            val permissions = mutableListOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            return permissions
        }
    }
}
