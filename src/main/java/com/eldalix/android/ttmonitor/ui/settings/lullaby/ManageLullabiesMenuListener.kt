/*
 * Toolbar menu handler for the lullaby selection fragment: the manageLullabies item navigates from
 * the owning fragment to the manage-lullabies destination.
 */
package com.eldalix.android.ttmonitor.ui.settings.lullaby

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R

class ManageLullabiesMenuListener(private val ownerFragment: SelectLullabyFragment) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.manageLullabies -> {
                val navController = ownerFragment.findNavController()
                // The directions carry only the action id, so no arguments reach the destination.
                navController.navigate(ActionOnlyNavDirections(R.id.action_selectLullabyFragment_to_manageLullabiesFragment))
            }
        }
        // Reported as handled for every item, including any id the when does not match.
        return true
    }
}
