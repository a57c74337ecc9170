package com.eldalix.android.ttmonitor.ui.help

import android.widget.TextView
import com.eldalix.android.ttmonitor.R

/**
 * How to keep battery optimization from stopping monitoring: what it is, letting the app run
 * without it, and writing to support.
 */
class FaqBatteryOptimizationFragment : BaseThreeStepsHelpFragment() {

    override fun getTitle(): String = getString(R.string.battery_optim_page_title)

    override fun bindStepViews(step1: TextView, step2: TextView, step3: TextView) {
        step1.text = getString(R.string.battery_optim_step1_message)
        step1.setOnClickListener(BatteryOptimizationClickListener(this, 0))
        step2.text = getString(R.string.battery_optim_step2_message)
        step2.setOnClickListener(BatteryOptimizationClickListener(this, 1))
        step3.text = getString(R.string.battery_optim_step3_message)
        step3.setOnClickListener(BatteryOptimizationClickListener(this, 2))
    }
}
