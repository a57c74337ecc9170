package com.eldalix.android.ttmonitor.ui.settings.account

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.purchases.RegistrationFlow
import com.eldalix.android.ttmonitor.databinding.FragmentMyAccountBinding
import com.eldalix.android.ttmonitor.extensions.logout
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount

/**
 * The family account of this device: signed in, its email, family name and plan with a log-out;
 * else the ways to sign up or log in (the registration flow). Written from its callers.
 */
class MyAccountFragment : BaseFragment(R.layout.fragment_my_account), RegistrationFlow.FinishRegistrationListener {
    private lateinit var binding: FragmentMyAccountBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentMyAccountBinding.bind(view)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close_cross)
        binding.toolbar.setNavigationOnClickListener { findNavController().popBackStack() }
        binding.btnSignUp.setOnClickListener { startRegistration(RegistrationFlow.RegistrationStartScreen.SETUP_ACCOUNT) }
        binding.btnLogIn.setOnClickListener { startRegistration(RegistrationFlow.RegistrationStartScreen.LOG_IN) }
        binding.btnLogout.setOnClickListener { requireActivity().logout() }
    }

    override fun onResume() {
        super.onResume()
        showAccount()
    }

    private fun startRegistration(screen: RegistrationFlow.RegistrationStartScreen) {
        RegistrationFlow.newInstance(screen).show(childFragmentManager, "RegistrationFlow")
    }

    fun showAccount() {
        val signedIn = CloudAccount.isSignedIn()
        val account = CloudAccount.getCurrentAccount()
        binding.accountGroup.isVisible = signedIn
        binding.registrationGroup.isVisible = !signedIn
        binding.tvEmail.text = account?.email.orEmpty()
        binding.tvFamilyName.text = account?.familyName.orEmpty()
        binding.tvPlan.text = getString(if (CloudAccount.isCurrentPremium()) R.string.my_account_plan_premium else R.string.my_account_plan_free)
    }

    override fun onRegistrationFinished() = showAccount()

    override fun onRegistrationCancelled() = showAccount()
}
