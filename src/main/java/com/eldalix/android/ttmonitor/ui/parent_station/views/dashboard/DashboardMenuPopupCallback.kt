/*
 * Acts on popup menu picks by id: 1 resumes the session's video, 2 stops it and returns the
 * fragment to normal mode, 3 removes the session and pops the screen; other ids do nothing.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import androidx.navigation.fragment.findNavController

import com.eldalix.android.ttmonitor.Stations
import com.eldalix.android.ttmonitor.view.actionmenu.BasicMenuItem

internal class DashboardMenuPopupCallback(private val fragment: DashboardSinglePreviewFragment) :
    (Int, BasicMenuItem) -> Unit {
    override fun invoke(menuId: Int, menuItem: BasicMenuItem) {
        if (menuId == 1) {
            fragment.session?.video?.resumeVideo()
        } else if (menuId == 2) {
            fragment.session?.video?.stopVideo(false, true)
            fragment.showNormalMode()
        } else if (menuId == 3) {
            // The flag makes the fragment ignore video state updates fired during removal.
            fragment.viewModel.isRemovingStation = true
            Stations.ParentStation.getParentStation().removeSession(fragment.session!!)
            fragment.requireParentFragment().findNavController().popBackStack()
        }
    }
}
