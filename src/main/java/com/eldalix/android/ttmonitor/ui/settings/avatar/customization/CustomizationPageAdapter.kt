/*
 * Gives a ViewPager2 the four avatar customization pages, which live in the given fragment's child
 * fragment manager and follow its lifecycle.
 */
package com.eldalix.android.ttmonitor.ui.settings.avatar.customization

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class CustomizationPageAdapter(fragment: Fragment) :
    FragmentStateAdapter(fragment.childFragmentManager, fragment.lifecycle) {

    /**
     * Must match the branches in createFragment. Positions 0 to 3 are skin, face, clothes and
     * accessories, and any other position throws.
     */
    override fun getItemCount() = 4

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> SkinCustomizationPageFragment()
            1 -> FaceCustomizationPageFragment()
            2 -> ClothesCustomizationPageFragment()
            3 -> AccessoriesCustomizationPageFragment()
            else -> throw IndexOutOfBoundsException("Customization page at index $position does not exist.")
        }
    }
}
