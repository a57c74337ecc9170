package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardSetupAccountInfoBinding
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment

/**
 * What a family account gives, with the way on to signing up or to an explanation (the
 * registration flow's SETUP_ACCOUNT start). Written from its callers
 * (WizardSetupAccountInfoClickListener).
 */
class WizardSetupAccountInfoFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardSetupAccountInfoBinding

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_setup_account_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardSetupAccountInfoBinding.bind(view)
        if (arguments?.getBoolean("isCancelable", true) != false) {
            getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
            getToolbar().setNavigationOnClickListener(WizardSetupAccountInfoClickListener(this, 0))
        }
        binding.btnSetUpFamilyAccount.setOnClickListener(WizardSetupAccountInfoClickListener(this, 1))
        binding.btnWhatIsFamilyAccount.setOnClickListener(WizardSetupAccountInfoClickListener(this, 2))
    }
}
