package com.eldalix.android.ttmonitor.ui.parent_station

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.utils.AndroidUtils

/**
 * The night mode page (the preview menu's "Night mode"): the parent station's night mode is on
 * while it shows and the screen is dark; a tap lights it ([ScreenMode.NORMAL]) for a moment,
 * then it dims again. The close button ends the night mode.
 */
class PSNightModeFragment : Fragment(R.layout.fragment_ps_night_mode) {

    enum class ScreenMode { NORMAL, DIMMED }

    val viewModel: ParentStationViewModel by activityViewModels()

    var screenMode = ScreenMode.NORMAL
        private set

    /** A child view handled the touch (the close button): the page itself is not tapped. */
    var touched = false

    private val dimRunnable = Runnable { dim() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnTouchListener(NightModeTouchListener(this))
        view.setOnClickListener { wake() }
        view.requireViewById<View>(R.id.btnClose).setOnClickListener {
            touched = true
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
        viewModel.setNightModeEnabled(true)
        dim()
    }

    private fun dim() {
        screenMode = ScreenMode.DIMMED
        AndroidUtils.setScreenBrightness(requireActivity().window, DIMMED_BRIGHTNESS)
    }

    /** Lights the screen; the system's brightness comes back unless it dims again at once. */
    private fun wake() {
        screenMode = ScreenMode.NORMAL
        val view = view ?: return
        view.postDelayed(DelayedActionRunnable(this, 0), 100)
        view.removeCallbacks(dimRunnable)
        view.postDelayed(dimRunnable, LIT_MILLIS)
    }

    override fun onDestroyView() {
        view?.removeCallbacks(dimRunnable)
        AndroidUtils.setScreenBrightness(requireActivity().window, -1.0f)
        viewModel.setNightModeEnabled(false)
        super.onDestroyView()
    }

    companion object {
        private const val DIMMED_BRIGHTNESS = 0.01f
        private const val LIT_MILLIS = 5000L
    }
}
