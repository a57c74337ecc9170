/*
 * Click listener whose action is fixed at construction. Action 0 navigates to the lullaby player,
 * and action 1 asks PermissionManager for the permission using the two
 * GuiCameraNotAvailableOrMissingPermission handlers. Any other value opens the system settings
 * details page for this app.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.manager.PermissionManager

class BabyStationClickHandler(
    private val fragment: BabyStationFragment,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.findNavController().navigate(ActionOnlyNavDirections(R.id.action_babyStationFragment_to_BSLullabyPlayerFragment))
            1 -> PermissionManager.requestPermission(fragment, GuiCameraNotAvailableOrMissingPermission1, GuiCameraNotAvailableOrMissingPermission2(fragment), false)
            else ->
                fragment.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", fragment.requireActivity().packageName, null),
                    ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) },
                )
        }
    }
}
