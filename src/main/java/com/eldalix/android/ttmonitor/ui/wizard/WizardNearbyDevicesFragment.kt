package com.eldalix.android.ttmonitor.ui.wizard

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentWizardNearbyDevicesBinding
import com.eldalix.ttm.backend.common.tasks.pairing.AutoPairingDevice

/**
 * The devices found nearby (DNS-SD): tapping one requests pairing with it; "pair with a code"
 * goes on to manual pairing. A quick scan shows the search running for a while. Written from its
 * callers (WizardClickListener, DialogActionRunnable).
 */
class WizardNearbyDevicesFragment : WizardBaseFragment() {
    lateinit var binding: FragmentWizardNearbyDevicesBinding

    val handler = Handler(Looper.getMainLooper())

    /** Ends a quick scan: the scan button comes back in place of the search indicator. */
    val handlerRunnable = Runnable {
        if (isAdded) {
            binding.scanningNearby.visibility = View.INVISIBLE
            binding.quickScan.visibility = View.VISIBLE
            binding.quickScan.isEnabled = true
            showDevices(MyApp.getInstance().nearbyDevices)
        }
    }

    override fun getToolbar(): Toolbar = binding.includeToolbar.wizardToolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wizard_nearby_devices, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentWizardNearbyDevicesBinding.bind(view)
        getToolbar().setNavigationIcon(R.drawable.ic_close_cross)
        getToolbar().setNavigationOnClickListener(WizardClickListener(this, 0))
        binding.btnPairManually.setOnClickListener(WizardClickListener(this, 4))
        binding.quickScan.setOnClickListener {
            DialogActionRunnable(this, 4).run()
            handler.postDelayed(handlerRunnable, QUICK_SCAN_MILLIS)
        }
        showDevices(MyApp.getInstance().nearbyDevices)
    }

    override fun onDestroyView() {
        handler.removeCallbacks(handlerRunnable)
        super.onDestroyView()
    }

    private fun showDevices(devices: List<AutoPairingDevice>) {
        binding.devicesList.removeAllViews()
        for (device in devices) {
            binding.devicesList.addView(Button(requireContext()).apply {
                text = device.deviceName
                setOnClickListener { mainFragment()?.requestPairing(device, null) }
            })
        }
    }

    companion object {
        const val QUICK_SCAN_MILLIS = 5000L
    }
}
