package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardCongratulationBinding

/**
 * The end of a pairing (the wizard's start screen CONGRATULATION): names the device paired with
 * (and its family, where it has one); Done closes the wizard. Written from its callers.
 */
class WizardCongratulationFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardCongratulationBinding

    override fun getToolbar(): Toolbar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_congratulation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardCongratulationBinding.bind(view)
        val args = WizardCongratulationFragmentArgs.fromBundle(requireArguments())
        binding.tvMessage.text = if (args.familyName.isNullOrEmpty()) {
            getString(R.string.wizard_congratulation_message, args.pairedDeviceName)
        } else {
            getString(R.string.wizard_congratulation_message_family, args.pairedDeviceName, args.familyName)
        }
        binding.btnDone.setOnClickListener(WizardClickListener(this, 1))
    }
}
