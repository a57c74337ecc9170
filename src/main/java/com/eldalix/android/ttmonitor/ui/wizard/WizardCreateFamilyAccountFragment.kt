package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardCreateFamilyAccountBinding

/**
 * Sign-up of a family account (family name, email, password) in the registration flow; the
 * checks and the "signUp" call are CreateFamilyAccountClickListener's, the result
 * WizardResultRunnable's. Written from its callers.
 */
class WizardCreateFamilyAccountFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardCreateFamilyAccountBinding

    /** The form, shown again when the sign-up's answer arrives. */
    val progressView: View
        get() = binding.formLayout

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_create_family_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardCreateFamilyAccountBinding.bind(view)
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(CreateFamilyAccountClickListener(this, 0))
        binding.btnAlreadyHaveAccount.setOnClickListener(CreateFamilyAccountClickListener(this, 1))
        binding.submitButton.setOnClickListener(CreateFamilyAccountClickListener(this, 2))
    }
}
