package com.eldalix.android.ttmonitor.ui.activity_log

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.navigate
import com.eldalix.android.ttmonitor.manager.SettingsManager

/**
 * The activity log's help item: opens the explanation and, once it has been seen, drops the dot
 * from the help icon.
 */
class ToolbarMenuListener(
    private val fragment: ActivityLogMasterFragment,
    private val toolbar: Toolbar
) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        SettingsManager().preferences.edit().putBoolean("activity_log_help_shown", true).apply()
        toolbar.menu.getItem(0).setIcon(R.drawable.ic_settings_help)
        fragment.navigate(ActivityLogMasterFragmentDirections.actionActivityLogMasterFragmentToNoisesWereDeletedFragment(), null)
        return true
    }
}
