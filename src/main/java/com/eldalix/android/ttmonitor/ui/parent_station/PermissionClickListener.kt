/*
 * Click handler for the notification permission screen: id 0 asks for POST_NOTIFICATIONS, and any
 * other id goes back.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController

class PermissionClickListener (
    private val fragment: NotificationsPermissionFragment,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(id) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held. The
            // system prompt therefore launches only while it is missing; otherwise the click does
            // nothing.
            0 ->
                if (ContextCompat.checkSelfPermission(fragment.requireContext(), "android.permission.POST_NOTIFICATIONS") != 0)
                    fragment.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            else -> fragment.findNavController().popBackStack()
        }
    }
}
