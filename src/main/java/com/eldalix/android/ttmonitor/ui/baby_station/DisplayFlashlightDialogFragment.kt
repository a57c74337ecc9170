/*
 * Shows a frameless dialog that lights the screen like a flashlight by setting the window
 * brightness, then puts the screen back afterwards. The arguments bundle holds the brightness to
 * show under "brightness" and the brightness found on opening under "initial_brightness". View
 * creation records the opening value, resume reapplies the chosen one, and pause restores the
 * opening value before dismissing. While the shared view model reports remote video as visible,
 * the dialog is hidden and the opening brightness is used.
 */
package com.eldalix.android.ttmonitor.ui.baby_station

import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import android.os.Bundle
import by.kirich1409.viewbindingdelegate.viewBinding
import com.eldalix.android.ttmonitor.BusProvider
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentDisplayFlashlightBinding
import com.eldalix.android.ttmonitor.event.Events
import com.eldalix.android.ttmonitor.extensions.setStatusBarColor
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseDialogFragment
import com.eldalix.android.ttmonitor.utils.AndroidUtils

class DisplayFlashlightDialogFragment : BaseDialogFragment() {

    private val binding by viewBinding(FragmentDisplayFlashlightBinding::class.java)
    private val viewModel: BabyStationViewModel by activityViewModels()

    /**
     * @param progress progress value between 0 and 1, where 1 means 100% brightness
     */
    fun setBrightness(progress: Float) {
        // The window change is posted to the UI thread so this can be called from any thread, but
        // the bundle write below happens at once on the caller's thread.
        activity?.runOnUiThread {
            AndroidUtils.setScreenBrightness(activity?.window, progress)
        }
        // Keeping the value in the bundle lets onResume and the remote-video observer reapply it
        // later.
        arguments?.putFloat("brightness", progress)
    }

    /** A parent changed the brightness while the screen flashlight is shown. */
    fun updateBrightness(progress: Float) = setBrightness(progress)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.isRemoteVideoVisible.observe(viewLifecycleOwner) { isSeeMeStarted ->
            if (isSeeMeStarted) {
                dialog?.hide()
                arguments?.getFloat("initial_brightness")?.let { offBrightness ->
                    AndroidUtils.setScreenBrightness(activity?.window, offBrightness)
                }
            } else {
                dialog?.show()
                // The stored brightness is reapplied 100 ms after the dialog is shown, not at
                // once. Bundle.getFloat gives 0 if nothing was stored.
                Handler(Looper.getMainLooper()).postDelayed({
                    arguments?.let { setBrightness(it.getFloat("brightness")) }
                }, 100)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_display_flashlight, container, false)
    }

    override fun onPause() {
        // Bundle.getFloat returns 0 for a missing key, so whenever arguments exist this runs,
        // possibly with 0.
        arguments?.getFloat("initial_brightness")?.let { initialBrightness ->
            setBrightness(initialBrightness)
        }
        dismissAllowingStateLoss()
        // Posted on every pause, because each pause also dismisses the dialog.
        BusProvider.post(Events.DisplayFlashlightStopped())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        arguments?.getFloat("brightness")?.let { brightness ->
            setBrightness(brightness)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.keepScreenOn = true
        // A tap anywhere on the dialog closes it.
        binding.root.setOnClickListener {
            dismiss()
        }
        arguments?.apply {
            // System brightness is an integer from 0 to 255, scaled here to 0..1. For example, 128
            // gives about 0.502. If the setting is missing, 0.01 is used.
            val offBrightness = try {
                val current =
                    android.provider.Settings.System.getInt(activity!!.window.context.contentResolver, Settings.System.SCREEN_BRIGHTNESS);
                current / 255f
            } catch (e: Settings.SettingNotFoundException) {
                e.message
                0.01f
            }
            putFloat("initial_brightness", offBrightness)
        }
        dialog?.window?.apply {
            setStatusBarColor(requireContext(), R.color.white)
        }
    }

    companion object
}
