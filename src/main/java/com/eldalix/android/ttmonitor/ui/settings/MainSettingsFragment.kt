package com.eldalix.android.ttmonitor.ui.settings

import android.os.Bundle
import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentMainSettingsBinding
import com.eldalix.android.ttmonitor.extensions.navigateSafely
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment

/**
 * The settings the side menu opens (destination mainSettingsFragment, whose class the code does
 * not name): the family account, the paired devices, the profiles (avatars), the voice commands
 * and the lullabies.
 */
class MainSettingsFragment : BaseFragment(R.layout.fragment_main_settings) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentMainSettingsBinding.bind(view)
        binding.toolbar.setTitle(R.string.main_settings_title)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        binding.btnMyAccount.setOnClickListener {
            navigateSafely(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_myAccountFragment), null)
        }
        binding.btnPairedDevices.setOnClickListener {
            navigateSafely(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_pairedDevicesFragment), null)
        }
        // Hidden while the avatar editor (ManageAvatarsFragment, AvatarEditFragment) waits out of the build (README).
        binding.btnAvatars.visibility = View.GONE
        binding.btnAvatars.setOnClickListener {
            navigateSafely(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_manageAvatarsFragment), null)
        }
        binding.btnCommands.setOnClickListener {
            navigateSafely(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_manageCommandsFragment), null)
        }
        binding.btnLullabies.setOnClickListener {
            navigateSafely(ActionOnlyNavDirections(R.id.action_mainSettingsFragment_to_manageLullabiesFragment), null)
        }
    }
}
