/*
 * Turns an integer action code into a click behaviour. Codes 0 and 1 open the dog edit screen from
 * the avatar list with null and false arguments, and 2 pops the back stack. Any other code asks
 * the edit fragment to leave.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar

import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

class NavigationClickListener(
    private val fragment: BaseFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Codes 0 to 2 require the fragment to be a ManageAvatarsFragment, and every other code
        // requires an AvatarEditFragment; a mismatch throws ClassCastException.
        when (action) {
            0 -> {
                (fragment as ManageAvatarsFragment).findNavController().navigate(
                    ManageAvatarsFragmentDirections.actionManageAvatarsFragmentToDogEditFragment(
                        null,
                        false
                    ),
                    navOptions { }
                )
            }

            // ManageAvatarsFragment
            1 -> {
                (fragment as ManageAvatarsFragment).findNavController().navigate(
                    ManageAvatarsFragmentDirections.actionManageAvatarsFragmentToDogEditFragment(
                        null,
                        false
                    ),
                    navOptions { }
                )
            }
            2 -> {
                (fragment as ManageAvatarsFragment).findNavController().popBackStack()
            }
            else -> {
                (fragment as AvatarEditFragment).apply {
                    leaveFragmentIfPossible()
                }
            }
        }
    }
}
