package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.BaseConnectedFragmentActivity
import com.eldalix.android.ttmonitor.databinding.FragmentWizardConfirmPairingBinding
import com.eldalix.ttm.backend.common.comm.MonitorComm
import pb.PbComm

/**
 * Waits for the answer to a pairing request. The request goes out once, to the nearby device or
 * the device of the entered code that the wizard holds; the wizard's sender listener updates and
 * closes this screen.
 */
class WizardConfirmPairingFragment : Fragment() {
    /** True while the other side has not answered; back then cancels the wait. */
    var pairingInProgress = true
    lateinit var binding: FragmentWizardConfirmPairingBinding
    private var requestSent = false

    private val mainFragment: WizardMainFragment?
        get() = parentFragment?.parentFragment as? WizardMainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestSent = savedInstanceState?.getBoolean(REQUEST_SENT_KEY) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_confirm_pairing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardConfirmPairingBinding.bind(view)
        if (requestSent) return
        val wizard = mainFragment ?: return
        val sender = wizard.pairingRequestSender
        sender.listeners.setListener(wizard.pairingSenderListener)
        MonitorComm.eventBus.register(sender)
        BaseConnectedFragmentActivity.pairingInProgress = true
        // A failed cloud request ends the wait (PairingRequestCallback mode 0 reacts to errors only).
        val callback = PairingRequestCallback(wizard, 0)
        val device = wizard.autoPairingDevice
        val info = wizard.pairingCodeInfo
        if (device != null) {
            sender.requestDevicePairing(PbComm.PairingSource.AUTO_PAIRING, device.stationJid, device.familyName, device.securityCode, callback)
            requestSent = true
        } else if (info != null) {
            sender.requestDevicePairing(PbComm.PairingSource.MANUAL_PAIRING, info.jid, null, null, callback)
            requestSent = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(REQUEST_SENT_KEY, requestSent)
    }

    /**
     * Leaves this screen while the answer is awaited (a timeout or failed request); once the
     * devices sync, it stays.
     */
    fun popBackIfNeeded() {
        if (!pairingInProgress || !isAdded) return
        BaseConnectedFragmentActivity.pairingInProgress = false
        findNavController().popBackStack()
    }

    companion object {
        private const val REQUEST_SENT_KEY = "requestSent"
    }
}
