package com.eldalix.android.ttmonitor.ui.settings

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BasePreferenceFragment

/**
 * The main settings page the home hub's side menu opens: the profiles (avatars), the voice
 * commands and the lullabies, each on its own screen.
 */
class MainSettingsFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_main, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.toolbar.toolbarWhite.run {
            title = getString(R.string.settings)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().popBackStack() }
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val action = when (preference.key) {
            getString(R.string.preference_key_avatars) -> R.id.action_mainSettingsFragment_to_manageAvatarsFragment
            getString(R.string.preference_key_commands) -> R.id.action_mainSettingsFragment_to_manageCommandsFragment
            getString(R.string.preference_key_lullabies) -> R.id.action_mainSettingsFragment_to_manageLullabiesFragment
            else -> return super.onPreferenceTreeClick(preference)
        }
        findNavController().navigate(action)
        return true
    }
}
