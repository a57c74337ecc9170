package com.eldalix.android.ttmonitor.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.service.DebugFeaturesService
import com.eldalix.ttm.backend.common.tasks.debugsettings.DebugSettings

/**
 * The debug console's settings: one switch per debug setting, stored in the app's settings
 * (DebugSettings); the overlay service follows its switches at once. Opened over the console,
 * closed by its toolbar's back arrow.
 */
class DebugSettingsFragment : Fragment() {

    private val debugSettings: DebugSettings = DebugSettings.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(Toolbar(context).apply {
            title = "Debug settings"
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        })
        for (key in KEYS) {
            content.addView(SwitchCompat(context).apply {
                text = key
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                isChecked = debugSettings.getBoolean(key)
                setOnCheckedChangeListener { _, isChecked ->
                    debugSettings.userDefaults.setBoolean(key, isChecked)
                    DebugFeaturesService.applyDebugSettings()
                }
            })
        }
        return ScrollView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            // Takes the touches, so the console underneath gets none.
            isClickable = true
            addView(content)
        }
    }

    companion object {
        /** The debug settings the app reads. */
        val KEYS = listOf(
            "consoleEnabled",
            "xmppProxyDisabled",
            "cameraSleepDisabled",
            "nightModeDisabled",
            "motionDetectionSimulatorEnabled",
            "motionDetectionDebugEnabled",
            "motionDetectionInfoEnabled",
            "memoryInfoEnabled",
            "webRtcInfoEnabled",
        )
    }
}
