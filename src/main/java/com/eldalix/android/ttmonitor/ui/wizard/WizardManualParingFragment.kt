package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardManualPairingBinding

/**
 * Pairing by code: this device either shows its code (the other device enters it) or enters the
 * code the other device shows. Written from its callers (WizardManualPairingClickListener, the
 * wizard's start screen PAIRING_NEW_DEVICE).
 */
class WizardManualParingFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardManualPairingBinding

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_manual_pairing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardManualPairingBinding.bind(view)
        binding.btnEnterCode.setOnClickListener(WizardManualPairingClickListener(this, 0))
        binding.btnShowCode.setOnClickListener(WizardManualPairingClickListener(this, 1))
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(WizardClickListener(this, 0))
    }
}
