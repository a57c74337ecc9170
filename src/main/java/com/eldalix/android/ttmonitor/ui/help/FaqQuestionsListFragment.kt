/*
 * Shows the questions of one FAQ topic, received as a navigation argument, as a list of clickable
 * preferences. onCreatePreferences stores the topic before anything else reads it, then inflates
 * the screen and fills its questions category. The troubleshooting topic gets a
 * battery-optimization entry first, each article gets an entry, and the other topic can get an
 * ads-consent entry last. Article taps navigate to the answer screen with the article and the
 * localized topic title, while the contact-us preference opens a feedback mail titled by the
 * topic. onViewCreated reads topic for the toolbar title, so it relies on onCreatePreferences
 * having run first.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.tappytaps.faq.library.main.model.Article
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.ads.AdMobManager
import com.eldalix.android.ttmonitor.extensions.localizedTitle
import com.eldalix.android.ttmonitor.extensions.setNavigationClick
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.utils.UserFeedbackUtils
import com.eldalix.ttm.backend.monitors.app.MonitorsApp

class FaqQuestionsListFragment : BasePreferenceFragment() {

    private val navArgs by navArgs<FaqQuestionsListFragmentArgs>()

    /**
     * Set in onCreatePreferences; reading it before then throws because it is lateinit.
     */
    internal lateinit var topic: Topic

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        topic = navArgs.topic
        setPreferencesFromResource(R.xml.preferences_help_questions, rootKey)
        val category = findPreference<PreferenceCategory>(getString(R.string.preference_key_questions))
        // rebuild the items only when their count no longer matches the topic's articles
        if (category?.preferenceCount != topic.articles.size) {
            category?.removeAll()

            if (topic.key == "troubleshooting") {
                category?.addPreference(Preference(requireContext()).apply {
                    title = getString(R.string.battery_optim_page_title)
                    setIcon(R.drawable.ic_settings_help)
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        openTroubleshootingScreen(it)
                    }
                })
            }

            // Entries follow the order of topic.articles, each with the same help icon and the
            // article's question title.
            topic.articles.forEach { article ->
                category?.addPreference(Preference(requireContext()).apply {
                    title = article.questionTitle
                    setIcon(R.drawable.ic_settings_help)
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        openArticle(article, it)
                    }
                })
            }

            // The consent entry needs all three conditions: the other topic, AdMobManager
            // reporting monitoring as active, and the remote flag ads_consent_form_enabled, which
            // is read with false as its default.
            if (topic.key == "other" && AdMobManager.isMonitoringActive() &&
                MonitorsApp.getInstance().remoteConfig.configValues.getBoolean("ads_consent_form_enabled", false)) {
                category?.addPreference(Preference(requireContext()).apply {
                    title = getString(R.string.open_ads_consent_dialog)
                    setIcon(R.drawable.ic_settings_help)
                    onPreferenceClickListener = Preference.OnPreferenceClickListener {
                        openAdConsentDialog(it)
                    }
                })
            }
        }
        // Hides the whole category when it holds no entries, for example for a topic with no
        // articles that is neither troubleshooting nor eligible for the consent entry.
        category?.isVisible = category?.preferenceCount != 0
    }

    /**
     * Portrait is enforced only when AndroidUtils does not report a tablet.
     */
    override val isPortraitOnly get() = !AndroidUtils.isTablet()

    /**
     * Only the contact-us key is handled here; preferences with any other key fall through to the
     * base class.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return when (preference.key) {
            getString(R.string.preference_key_contact_us) -> {
                UserFeedbackUtils.openFeedbackMailto(requireActivity(), topic.localizedTitle())
                true
            }
            else -> super.onPreferenceTreeClick(preference)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The navigation button goes back up the stack, and the title is the same localized topic
        // name passed on to answer screens.
        with(binding!!.toolbar.toolbarWhite) {
            setNavigationClick {
                findNavController().navigateUp()
            }
            title = topic.localizedTitle()
        }
    }

    /**
     * The answer screen receives the localized topic title as topicName alongside the article.
     */
    private fun openArticle(article: Article, preference: Preference): Boolean {
        val direction = FaqQuestionsListFragmentDirections.actionFaqQuestionsListFragmentToFaqAnswerContentFragment(
            article,
            topic.localizedTitle()
        )
        findNavController().navigate(direction)
        return true
    }

    /**
     * Navigates by destination id rather than by an action, so no arguments are passed to the
     * battery-optimization screen.
     */
    private fun openTroubleshootingScreen(preference: Preference): Boolean {
        findNavController().navigate(R.id.faqBatteryOptimizationFragment)
        return true
    }

    /**
     * Returning true reports the tap as consumed once the consent form has been requested.
     */
    private fun openAdConsentDialog(preference: Preference): Boolean {
        AdMobManager.showPrivacyPolicyForm(requireActivity())
        return true
    }
}
