/*
 * Shows the first-run onboarding guide as a swipeable pager of step pages, each built from a
 * GuideStep chosen by build flavour. The step list is built once when the fragment object is
 * constructed. The pager adapter, created in onViewCreated, turns that list into one page fragment
 * per step and keeps those instances so the page-change callback can reach them. That callback
 * stops the animations of pages that are not showing, plays the current page's animation once
 * scrolling settles, and records the selected index in currentPage. Creating the view also resets
 * a stored tutorial flag, wires the two wizard buttons and logs an analytics event.
 */
package com.eldalix.android.ttmonitor.ui.wizard.guide

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BuildConfig
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardOnboardingBinding
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment
import com.eldalix.android.ttmonitor.ui.wizard.guide.SingleOnboardingStepFragment.GuideStep
import com.eldalix.android.ttmonitor.ui.wizard.guide.SingleOnboardingStepFragment.LottieImage
import com.eldalix.ttm.backend.common.core.UserDefaults
import com.eldalix.ttm.backend.common.core.analytics.AnalyticsEventLogger
import app.onboarding.WizardButtonListener

class OnboardingFragment : WizardBaseFragment() {

    /**
     * The delegate reads the fragment's view on access, so the binding can only be used while that
     * view exists.
     */
    val binding by viewBinding(
        FragmentWizardOnboardingBinding::class.java
    )

    /**
     * Index of the last selected page; starts at 0 and is written only in onPageSelected.
     */
    var currentPage: Int = 0
    /**
     * Evaluated during construction, before any lifecycle callback, so every resource string and
     * relative-time text in the steps is fixed at that moment.
     */
    val steps = createSteps()

    override fun getToolbar(): Toolbar? {
        return null
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // The change applies only when the base class hosts this fragment in a dialog that has a
        // window; otherwise the null-safe chain skips it.
        val attributes = dialog?.window?.attributes
        attributes?.windowAnimations = R.style.DialogAnimation_ExitOnly
    }

    /**
     * Returns three steps for the Barkio build and four for Bibino, in page order. Each
     * LottieImage pairs fixed English phrases with strings built from resources or the
     * TimeFormatter. Barkio pages name a stub layout, while Bibino pages pass null.
     */
    private fun createSteps(): Array<GuideStep> {
        // This one formatter is shared by every duration and relative-time text below.
        val timeFormatter = TimeFormatter.create()

        // Barkio is checked first, so it wins if both flavour flags are true.
        return if (BuildConfig.isBarkio) {
            // "15 min" becomes formatMinuteDuration(15 × 60 000 = 900 000 ms, true). Each "last
            // noise" text passes a timestamp 120 000 ms (two minutes) before construction to
            // formatSinceDefault. Page 2 has an empty map, and page 3 appends "!" to the awake
            // string.
            arrayOf(
                GuideStep(
                    titleId = R.string.new_onboarding_page1_title,
                    descriptionId = R.string.new_onboarding_page1_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step1),
                        hashMapOf(
                            Pair(
                                "15 min",
                                timeFormatter.formatMinuteDuration(
                                    DateUtils.MINUTE_IN_MILLIS *
                                            15,
                                    true
                                )
                            ),
                            Pair(
                                "Rocky is resting",
                                MyApp.appContext.getString(
                                    R.string.ps_male_is_sleeping,
                                    MyApp.appContext.getString(R.string.screenshot_avatar_name)
                                )
                            ),
                            Pair(
                                "Last noise 2 min ago",
                                MyApp.appContext.getString(
                                    R.string.ps_last_noise,
                                    TimeFormatter.formatSinceDefault(timeFormatter,System.currentTimeMillis()-120000)
                                )
                            )
                        )
                    ),
                    stubLayoutId = R.layout.fragment_onboarding_page1_custom_view
                ),
                GuideStep(
                    titleId = R.string.new_onboarding_page2_title,
                    descriptionId = R.string.new_onboarding_page2_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step2),
                        hashMapOf()
                    ),
                    stubLayoutId = R.layout.fragment_onboarding_page2_custom_view
                ),
                GuideStep(
                    titleId = R.string.new_onboarding_page3_title,
                    descriptionId = R.string.new_onboarding_page3_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step3),
                        hashMapOf(
                            Pair(
                                "15 min",
                                timeFormatter.formatMinuteDuration(
                                    DateUtils.MINUTE_IN_MILLIS *
                                            15,
                                    true
                                )
                            ),
                            Pair(
                                "Rocky is noisy!",
                                MyApp.appContext.getString(
                                    R.string.ps_male_is_awake,
                                    MyApp.appContext.getString(R.string.screenshot_avatar_name)
                                ) + "!"
                            ),
                            Pair(
                            "Tap to check on your dog",
                                MyApp.appContext.getString(
                                    R.string.ps_last_noise,
                                    TimeFormatter.formatSinceDefault(timeFormatter,System.currentTimeMillis()-120000)
                                )
                            )
                        )
                    ),
                    stubLayoutId = R.layout.fragment_onboarding_page3_custom_view
                )
            )
        } else if (BuildConfig.isBibino) {
            // The Bibino pages carry no stub layouts. Page 3 formats 10 minutes (600 000 ms) with
            // the flag false, and page 4 uses only plain resource strings.
            arrayOf(
                GuideStep(
                    titleId = R.string.onboarding_page1_title,
                    descriptionId = R.string.onboarding_page1_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step1),
                        hashMapOf(
                            Pair(
                                "15 min",
                                timeFormatter.formatMinuteDuration(
                                    DateUtils.MINUTE_IN_MILLIS *
                                            15,
                                    true
                                )
                            ),
                            Pair(
                                "Jimmy is sleeping",
                                MyApp.appContext.getString(
                                    R.string.ps_male_is_sleeping,
                                    MyApp.appContext.getString(R.string.screenshot_avatar_name)
                                )
                            ),
                            Pair(
                                "Last noise 2 min ago",
                                MyApp.appContext.getString(
                                    R.string.ps_last_noise,
                                    TimeFormatter.formatSinceDefault(timeFormatter,System.currentTimeMillis()-120000)
                                )
                            )
                        )
                    ),
                    stubLayoutId = null
                ),
                GuideStep(
                    titleId = R.string.onboarding_page2_title,
                    descriptionId = R.string.onboarding_page2_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step2),
                        hashMapOf(
                            Pair(
                                "15 min",
                                timeFormatter.formatMinuteDuration(
                                    DateUtils.MINUTE_IN_MILLIS *
                                            15,
                                    true
                                )
                            )
                        )
                    ),
                    stubLayoutId = null
                ),
                GuideStep(
                    titleId = R.string.onboarding_page3_title,
                    descriptionId = R.string.onboarding_page3_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step3),
                        hashMapOf(
                            Pair(
                                "Lullabies",
                                MyApp.appContext.getString(R.string.lullabies_title)
                            ),
                            Pair(
                                "Baby Station",
                                MyApp.appContext.getString(R.string.playing_on_bs_subtitle)
                            ),
                            Pair(
                                "Twinkle Twinkle",
                                MyApp.appContext.getString(R.string.lullaby_twinkle_twinkle)
                            ),
                            Pair(
                                "10 minutes",
                                timeFormatter.formatMinuteDuration(
                                    DateUtils.MINUTE_IN_MILLIS *
                                            10,
                                    false
                                )
                            )
                        )
                    ),
                    stubLayoutId = null
                ),
                GuideStep(
                    titleId = R.string.onboarding_page4_title,
                    descriptionId = R.string.onboarding_page4_subtitle,
                    animation = LottieImage(
                        animationPath = MyApp.appContext.getString(R.string.anim_file_onboarding_step4),
                        hashMapOf(
                            Pair(
                                "My baby",
                                MyApp.appContext.getString(R.string.my_dog_title)
                            ),
                            Pair(
                                "Jimmy",
                                MyApp.appContext.getString(R.string.screenshot_avatar_girl_name)
                            ),
                            Pair("Boy", MyApp.appContext.getString(R.string.avatar_sex_female)),
                            Pair(
                                "SKIN TONE",
                                MyApp.appContext.getString(R.string.avatar_skin_tone)
                            )
                        )
                    ),
                    stubLayoutId = null
                )
            )
        } else {
            // Reached when neither flavour flag is set; because createSteps runs from the steps
            // initializer, the exception escapes from the fragment's constructor.
            throw IllegalStateException("Unknown configuration")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_onboarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Written on every view creation, including after recreation or a return from the back
        // stack, so the flag is reset each time this view is built.
        UserDefaults.getInstance().setBoolean("runOnce_psStationTutorial", false)

        // Keeps one page on each side of the current one alive; those neighbours can still hold
        // running animations, which the idle handler below cancels.
        binding.viewPager.offscreenPageLimit = 1

        setToolbarVisible(false)
        // Action codes 0 and 1 tell the shared listener which button was pressed.
        binding.firstButton.setOnClickListener(WizardButtonListener(this, 0))
        binding.secondButton.setOnClickListener(WizardButtonListener(this, 1))

        // The adapter is built on this fragment. Its pages therefore belong to this fragment's
        // child manager and view lifecycle, not to the activity's fragment manager.
        binding.viewPager.adapter = OnboardingStepPagerAdapter(requireActivity())
        // Both handlers cast the adapter back to OnboardingStepPagerAdapter; the cast holds
        // because the adapter is set just above and never replaced here.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // Acts only once scrolling settles, so nothing starts mid-swipe. For example, a
                // swipe from page 0 to page 1 cancels page 0, cancels page 2 if it has a view, and
                // then plays page 1.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    (binding.viewPager.adapter as OnboardingStepPagerAdapter).fragments.withIndex()
                        .forEach { (index, item) ->
                            (item as SingleOnboardingStepFragment).let {
                                // hasView keeps the loop away from pages whose view was never
                                // created or was already destroyed, since their binding cannot be
                                // read.
                                if (index != binding.viewPager.currentItem && it.hasView) {
                                    it.binding.animationView.cancelAnimation()
                                }
                            }
                        }
                    ((binding.viewPager.adapter as OnboardingStepPagerAdapter).fragments[binding.viewPager.currentItem] as SingleOnboardingStepFragment).let {
                        // A current page that is not yet resumed is skipped rather than started.
                        if (it.isResumed) {
                            it.binding.animationView.playAnimation()
                        }
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Refresh the selected page once the pager has laid it out
                binding.viewPager.post {
                    // Posted so the change notification runs after the current layout pass instead
                    // of inside the selection callback.
                    binding.viewPager.adapter?.notifyItemChanged(position)
                }
                // When a selection arrives while the pager is already idle, the animation is
                // started here, because the handler above reacts only to scroll state changes.
                if (binding.viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    (binding.viewPager.adapter as OnboardingStepPagerAdapter).fragments[binding.viewPager.currentItem].let {
                        if ((it as SingleOnboardingStepFragment).isResumed) {
                            it.binding.animationView.playAnimation()
                        }
                    }

                }

                // Set after the animation handling; this is the only place that writes
                // currentPage.
                currentPage = position
            }
        })

        binding.pageIndicator.setViewPager(binding.viewPager)

        // Logged on every view creation, not just once per install.
        AnalyticsEventLogger.getInstance().logEvent("initial_wizard_begin")
    }

    /**
     * Inner so it can use this fragment's childFragmentManager, viewLifecycleOwner and steps.
     * viewLifecycleOwner throws before the view exists, so the adapter can only be built from
     * onViewCreated or later.
     */
    inner class OnboardingStepPagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(childFragmentManager, viewLifecycleOwner.lifecycle) {

        /**
         * Pages are created once, eagerly, and reused. The page-change callback indexes this list
         * by pager position, so its order must match the steps.
         */
        val fragments = steps.map { step ->
            // Create a SingleOnboardingStepFragment for each step

            Bundle().apply {
                // The GuideStep goes in as a Serializable argument under the key "step", and it is
                // the page fragment's only argument.
                putSerializable("step", step)
            }.let { bundle ->
                SingleOnboardingStepFragment().apply {
                    arguments = bundle
                }
            }
        }

        override fun getItemCount(): Int {
            // This is 3 pages for Barkio and 4 for Bibino.
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the prebuilt instance instead of a new one, so the pager's pages and the
            // list the callback reads are the same objects.
            return fragments[position]
        }


    }
}
