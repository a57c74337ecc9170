/*
 * Handles the back or close click for several screens. The id decides how fragment is cast and
 * where the click goes.
 */
package com.eldalix.android.ttmonitor.ui.parent_station

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

class NavigationClickListener(
    private val id: Int,
    private val fragment: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        // If a fragment's type does not match its id, the cast throws ClassCastException. Any id
        // other than 0 and 1 expects a Toolbar view, not a fragment.
        when(id) {
            0 -> (fragment as NotificationsExplanationFragment).findNavController().popBackStack()
            1 -> (fragment as PSDashboardFragment).onCloseClick()
            else -> Navigation.findNavController(fragment as Toolbar).popBackStack()
        }
    }
}
