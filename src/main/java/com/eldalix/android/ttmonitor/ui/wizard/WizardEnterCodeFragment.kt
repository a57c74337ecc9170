package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardEnterCodeBinding
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.common.tasks.pairing.GetPairingCodeInfoError
import com.eldalix.ttm.backend.common.tasks.pairing.PairingParseCallback
import com.eldalix.ttm.backend.common.tasks.xmpp.PairingCodeInfo
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager
import kotlinx.coroutines.CoroutineScope

/**
 * Entering the code another device shows: once all its digits are in, the cloud tells which
 * device made it (getPairingCodeInfo); WizardFragmentCallbacks then shows the pairing error or
 * has the wizard request the pairing. Written from its callers.
 */
class WizardEnterCodeFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardEnterCodeBinding

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_enter_code, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardEnterCodeBinding.bind(view)
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(WizardClickListener(this, 0))
        binding.enterCodeView.onCodeEntered = { code -> checkCode(code) }
    }

    fun checkCode(code: String) {
        binding.progressBar.isVisible = true
        ParseCloud.callFunction(
            "getPairingCodeInfo",
            hashMapOf<String, Any>("code" to code, "xmppLogin" to XmppLoginManager.getInstance().jid.login),
            PairingParseCallback(3, WizardFragmentCallbacks(this)),
            true
        )
    }
}

/** On a failed lookup: the pairing error is shown and the code can be entered again. */
fun sendPairingErrorBlock(
    fragment: WizardEnterCodeFragment,
    error: GetPairingCodeInfoError,
    info: PairingCodeInfo?,
): suspend CoroutineScope.() -> Unit = {
    fragment.binding.progressBar.isVisible = false
    fragment.binding.enterCodeView.setText("")
    PairingErrorDialog.show(fragment.requireActivity(), error, info?.name, null)
}

/** On a found code: the wait for the lookup ends (the wizard goes on to the pairing). */
fun sendPairingSuccessBlock(fragment: WizardEnterCodeFragment): suspend CoroutineScope.() -> Unit = {
    fragment.binding.progressBar.isVisible = false
}
