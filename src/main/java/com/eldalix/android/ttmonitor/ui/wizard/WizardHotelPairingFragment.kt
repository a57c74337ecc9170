package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardHotelPairingBinding
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.pairing.PairingParseCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager

/**
 * Pairing with the code a hotel tablet's link carries (the wizard's start screen
 * PAIRING_WITH_CODE): the code is looked up at once; HotelPairingCallback then shows the pairing
 * error or has the wizard request the pairing. Written from its callers.
 */
class WizardHotelPairingFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardHotelPairingBinding

    /** Shown while the code is looked up; the lookup's result closes it. */
    var progressDialog: AlertDialog? = null

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_hotel_pairing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardHotelPairingBinding.bind(view)
        val pairingCode = WizardHotelPairingFragmentArgs.fromBundle(requireArguments()).pairingCode
        binding.pairingCode.text = pairingCode
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(WizardClickListener(this, 1))
        if (savedInstanceState == null) {
            progressDialog = CommonDialog.createProgressDialog(requireActivity(), getString(R.string.wizard_checking_code)).also { it.show() }
            ParseCloud.callFunction(
                "getPairingCodeInfo",
                hashMapOf<String, Any>("code" to pairingCode, "xmppLogin" to XmppLoginManager.getInstance().jid.login),
                PairingParseCallback(3, HotelPairingCallback(this)),
                true
            )
        }
    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        super.onDestroyView()
    }
}
