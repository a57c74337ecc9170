package com.eldalix.android.ttmonitor.ui.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentFamilyAccountExplainBinding
import com.eldalix.android.ttmonitor.ui.wizard.WizardBaseFragment

/**
 * What a family account is: in the registration flow a screen (close goes back), elsewhere a
 * dialog of its own (close dismisses it). Written from its callers.
 */
class FamilyAccountExplainFragment : WizardBaseFragment() {
    lateinit var binding: FragmentFamilyAccountExplainBinding

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_family_account_explain, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentFamilyAccountExplainBinding.bind(view)
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener {
            if (showsDialog) dismiss() else findNavController().popBackStack()
        }
    }
}
