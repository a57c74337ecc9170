/*
 * Shows a pairing code for adding a device and fetches it again each time the screen resumes.
 * onResume marks PairingState active, shows the progress bar, and then either reuses a cached code
 * or asks the ParseCloud function generatePairingCode for one. Both paths end in
 * codeGetResultCallback, which shows the code or an error dialog on the UI thread. onPause clears
 * the active flag, so the flag is set only between resume and pause.
 */
package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.common.collect.ImmutableMap
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.pairing.PairingState
import com.eldalix.android.ttmonitor.databinding.FragmentWizardBsDisplayCodeBinding
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.app.CommonApp as TTMonitorApp
import com.eldalix.ttm.backend.common.tasks.pairing.IGeneratePairingCodeCallback
import com.eldalix.ttm.backend.common.tasks.pairing.PairingCodeGenerator
import com.eldalix.ttm.backend.common.tasks.xmpp.XmppLoginManager
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCloud
import callbacks.GeneratePairingCodeHandler

class WizardAddDeviceBSReadCodeFragment : WizardBaseFragment() {

    private val binding by viewBinding(FragmentWizardBsDisplayCodeBinding::class.java, CreateMethod.BIND)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_bs_display_code, container, false)
    }

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    /**
     * Results may come from the cloud handler or directly from onResume; activity?.runOnUiThread
     * moves the work to the UI thread and drops it if the fragment has no activity.
     */
    private val codeGetResultCallback = object : IGeneratePairingCodeCallback {
        override fun onSuccess(code: String) {
            activity?.runOnUiThread {
                binding.progressBar.visibility = View.INVISIBLE

                binding.pairingCode.visibility = View.VISIBLE
                // The code must have at least nine characters or substring throws; for example,
                // "123456789" shows as "123 456 789", and any characters past the ninth are not
                // shown.
                binding.pairingCode.text = code.substring(0, 3) + " " + code.substring(3, 6) + " " + code.substring(6, 9)

                // Spell the code out character by character for accessibility
                val builder = StringBuilder()
                for (c in code.toCharArray()) {
                    builder.append(c).append(" ")
                }
                var text = builder.toString()
                text = text.trim { it <= ' ' }
                // For a nine-character code the trimmed text is 17 characters, for example "1 2 3
                // 4 5 6 7 8 9", which becomes "1 2 3 --  4 5 6 --  7 8 9".
                binding.pairingCode.contentDescription = text.substring(0, 5) + " -- " + text.substring(5, 11) + " -- " + text.substring(11, 17)
            }
        }

        override fun onError(exception: Exception) {
            activity?.runOnUiThread {
                binding.progressBar.visibility = View.INVISIBLE

                CommonDialog.show(
                    requireActivity(),
                    getString(R.string.wizard_pairing_code_load_failed_error_title),
                    getString(R.string.wizard_pairing_code_load_failed_error_message)
                )
                // popBackIfNeeded is skipped when mainFragment() returns null.
                mainFragment()?.popBackIfNeeded()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainLayout = binding.root
        val imageview = binding.imageview
        setUpAnimation(mainLayout, imageview)
    }

    override fun onResume() {
        super.onResume()

        PairingState.active = true

        // Reset on every resume so that the progress bar shows until the callback runs.
        binding.pairingCode.visibility = View.INVISIBLE
        binding.progressBar.visibility = View.VISIBLE

        // Reuse the cached pairing code when it still belongs to the current login
        val cache = PairingCodeGenerator.cache
        if (cache != null) {
            var useCache = false
            // The cache is used only when its owner JID equals the current login's JID and the
            // code is less than an hour old: a code created 59 minutes ago is reused, while one
            // created 61 minutes ago leads to a new request.
            if (cache.ownerJid == XmppLoginManager.getInstance().jid) {
                val timestamp = cache.createdAt
                // A code is reused for an hour after it was made.
                if (System.currentTimeMillis() - timestamp < 3600000L) {
                    useCache = true
                }
            }
            if (useCache) {
                PairingCodeGenerator.logger.info("Got from cache! " + cache.code)
                codeGetResultCallback.onSuccess(cache.code)
                // Returning here skips the cloud call, so only one result reaches the callback.
                return
            }
        }
        // The request carries the XMPP login and this device's name, and the handler passes the
        // result on to codeGetResultCallback.
        ParseCloud.callFunction(
            "generatePairingCode",
            ImmutableMap.of<String, Any>(
                "xmppLogin", XmppLoginManager.getInstance().xmppLogin,
                "deviceName", TTMonitorApp.getInstance().hardwareDevice.deviceName
            ),
            GeneratePairingCodeHandler(codeGetResultCallback),
            true
        )
    }

    override fun onPause() {
        super.onPause()
        PairingState.active = false
    }
}
