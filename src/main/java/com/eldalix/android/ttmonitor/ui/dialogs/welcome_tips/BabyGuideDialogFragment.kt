/*
 * Shows a full-screen guide dialog that cannot be cancelled by the user and pages through guide
 * steps in a ViewPager2. The steps list feeds the pager adapter, which builds one
 * SingleBabyGuideFragment per step. It also sets the "x of y" title, which is rewritten each time
 * a page is selected. Two tap areas jump straight to the first or last page, and a page indicator
 * is bound to the same pager. The binding is first used in onViewCreated, after onCreateView has
 * inflated the layout.
 */
package com.eldalix.android.ttmonitor.ui.dialogs.welcome_tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentBabyGuideBinding
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment

class BabyGuideDialogFragment : BaseDialogFragment() {

    val binding by viewBinding<FragmentBabyGuideBinding>()

    /**
     * This is the only source of page data. Its size sets the pager item count, the title's total
     * and the last-page index, so one entry gives the title "1 of 1".
     */
    val steps = listOf(SingleBabyGuideFragment.SingleBabyGuide(R.string.null_time))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME combined with the app theme makes the dialog draw without the default
        // dialog frame.
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_baby_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewPager.offscreenPageLimit = 1
        // With this set, Back and outside taps do nothing, and the dialog closes only through
        // dismiss.
        isCancelable = false

        binding.previousScreenHitBox.setOnClickListener {
            // This jumps straight to the first page rather than stepping back one page.
            binding.viewPager.currentItem = 0
        }
        binding.nextScreenHitBox.setOnClickListener {
            // This jumps straight to the last page, so with a single step both tap areas target
            // index 0.
            binding.viewPager.currentItem = steps.size - 1
        }

        binding.viewPager.adapter = SingleGuidePagerAdapter(requireActivity())
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position is zero-based, so for example position 0 with three steps shows "1
                // of 3".
                binding.title.text = "${position + 1} of ${steps.size}"
            }
        })
        // The indicator is bound only after the adapter has been set above.
        binding.pageIndicator.setViewPager(binding.viewPager)
    }

    /** Closes the guide (BabyGuideClickListener's close and last-page next). */
    fun dismissGuide(setDoNotShowAgain: Boolean, closedByUser: Boolean) = dismiss()

    /**
     * It is an inner class so it can read the dialog's steps. It creates every page fragment once,
     * at construction, and returns them by position.
     */
    private inner class SingleGuidePagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {

        private val fragments: ArrayList<Fragment> =
            steps.map { step ->
                SingleBabyGuideFragment.newInstance(step)
            } as ArrayList<Fragment>

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

    }
}
