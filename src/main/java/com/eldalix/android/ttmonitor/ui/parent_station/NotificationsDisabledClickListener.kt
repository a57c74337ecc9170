/*
 * Handles the three buttons of the notifications-disabled screen, chosen by id: 0 goes back, 1
 * opens the notification settings, and any other id navigates to the explanation screen.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.openNotificationSettings

class NotificationsDisabledClickListener(
    private val fragment: NotificationsDisabledFragment,
    private val id: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(id) {
            0 -> fragment.findNavController().popBackStack()
            // A fragment with no context makes the click do nothing.
            1 -> fragment.context?.let { openNotificationSettings(it) }
            else -> {
                fragment.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_notificationsDisabledFragment_to_notificationsExplanationFragment))
            }
        }
    }
}
