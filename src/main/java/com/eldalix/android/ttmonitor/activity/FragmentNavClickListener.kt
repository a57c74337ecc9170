/*
 * A click listener that opens one of five fragments in a ScreenshotsActivity, chosen by the index
 * given at construction. Each click builds a new fragment instance and passes it to the activity's
 * showFragment.
 */
package com.eldalix.android.ttmonitor.activity

import android.view.View
import com.eldalix.android.ttmonitor.ui.activity_log.ActivityLogMasterFragment
import com.eldalix.android.ttmonitor.ui.baby_station.BabyStationFragment
import com.eldalix.android.ttmonitor.ui.parent_station.PSPreviewBabyFragment
import com.eldalix.android.ttmonitor.ui.settings.avatar.AvatarEditFragment
import com.eldalix.android.ttmonitor.ui.settings.lullaby.LullabyPlayerFragment

class FragmentNavClickListener(
    private val activity: ScreenshotsActivity,
    private val fragmentIndex: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        with(activity) {
            // Indices 0 to 3 each map to a fixed screen. Any other value, including a negative
            // one, falls through to the avatar editor.
            when(fragmentIndex) {
                0 -> showFragment(
                    BabyStationFragment()
                )
                1 -> showFragment(
                    PSPreviewBabyFragment()
                )
                2 -> showFragment(
                    ActivityLogMasterFragment()
                )
                3 -> showFragment(
                    LullabyPlayerFragment()
                )
                else -> showFragment(
                    AvatarEditFragment()
                )
            }
        }
    }

}
