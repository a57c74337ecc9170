/*
 * Shows the FAQ topics taken from MyApp.faqArticleReader as preferences, each opening that topic's
 * question list. onCreatePreferences inflates the screen, then fills the topics category with one
 * entry per topic in reader order, choosing an icon by topic key. Tapping an entry navigates with
 * the topic as its argument, and the toolbar's close icon navigates up.
 */
package com.eldalix.android.ttmonitor.ui.help

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import com.android.tappytaps.faq.library.main.model.Topic
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.localizedTitle
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class FaqTopicsListFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_help_topics, rootKey)

        val faqArticleReader = MyApp.faqArticleReader
        val categories = findPreference<PreferenceCategory>(getString(R.string.preference_key_topics))

        // rebuild the items only when their count no longer matches the topics
        val faqTopics = faqArticleReader.topics
        // When the category is not found, preferenceCount is null, the condition holds, and every
        // safe call below is skipped.
        if (categories?.preferenceCount != faqTopics.size) {
            categories?.removeAll()
            faqTopics.forEach { topic ->
                categories?.addPreference(
                    Preference(requireContext()).apply {
                        // Each of the four known keys gets its own drawable; any unrecognised key
                        // falls back to the generic help icon.
                        setIcon(
                            when (topic.key) {
                                "account" -> R.drawable.ic_premium_outlined
                                "pairing" -> R.drawable.img_family_account_pairing_made_easier
                                "troubleshooting" -> R.drawable.ic_warning_outlined
                                "other" -> R.drawable.ic_settings_advanced
                                else -> R.drawable.ic_settings_help
                            }
                        )
                        title = topic.localizedTitle()
                        onPreferenceClickListener = Preference.OnPreferenceClickListener {
                            openTopic(topic, it)
                        }
                    }
                )
            }
        }
    }

    /**
     * Portrait is enforced only when AndroidUtils does not report a tablet.
     */
    override val isPortraitOnly get() = !AndroidUtils.isTablet()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding!!.toolbar.toolbarWhite) {
            title = getString(R.string.button_help)
            // The close cross changes only the icon; closing is a navigateUp to whatever screen
            // opened the help.
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { closeScreen() }
        }
    }

    private fun closeScreen() {
        findNavController().navigateUp()
    }

    /**
     * The topic travels as the only argument and is read back by FaqQuestionsListFragmentArgs on
     * the receiving screen.
     */
    private fun openTopic(topic: Topic, preference: Preference): Boolean {
        val direction = FaqTopicsListFragmentDirections.actionFaqTopicsListFragmentToFaqQuestionsListFragment(topic)
        findNavController().navigate(direction)
        return true
    }
}
