/*
 * Handles user input on the scheduled-monitoring settings screen for the ScheduleSettingsFragment
 * it is given: the on/off preference, a preference click that opens the schedule notifications
 * settings, and the toolbar help item. A toggle change first passes a freemium check, is then
 * stored in the fragment's scheduleManager preferences, then makes the Scheduler schedule its
 * tasks or cancel each one, and finally has the fragment redraw its schedule views. The listener
 * keeps no state of its own; everything it reads or changes belongs to the fragment or to backend
 * singletons.
 */
package com.eldalix.android.ttmonitor.ui.baby_station.scheduler

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.ActionOnlyNavDirections
import androidx.preference.Preference
import com.google.common.base.Preconditions
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.navigateTo
import com.eldalix.android.ttmonitor.ui.common.BasicHelpFragment
import com.eldalix.android.ttmonitor.ui.purchase.FreemiumBannerType
import com.eldalix.android.ttmonitor.ui.purchase.PremiumFragmentNavigator
import com.eldalix.ttm.backend.common.configuration.CommonConfiguration
import com.eldalix.ttm.backend.common.scheduler.Scheduler
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import java.io.Serializable

class ScheduleSettingsListener(
    val fragment: ScheduleSettingsFragment
) : Toolbar.OnMenuItemClickListener,
    Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
    /**
     * Returning false rejects the change and leaves the switch as it was; returning true lets the
     * preference library save the new value.
     */
    override fun onPreferenceChange(
        preference: Preference,
        newValue: Any
    ): Boolean {
        // The cast expects a two-state preference; any other value type throws ClassCastException.
        val isScheduledMonitoringOn = newValue as Boolean
        if (isScheduledMonitoringOn) {
            // Only turning scheduling on is gated: a freemium account gets the premium screen and
            // the change is rejected, while turning it off skips this check.
            if (CloudAccount.isCurrentFreemium()) {
                PremiumFragmentNavigator.open(fragment, FreemiumBannerType.SCHEDULER)
                return false
            }
        }
        val scheduleManager = fragment.scheduleManager
        // Throws IllegalStateException when the configuration says the scheduler is unsupported,
        // before anything is stored or scheduled.
        Preconditions.checkState(CommonConfiguration.getInstance().schedulerSupported)
        scheduleManager.preferences.setBoolean("scheduledMonitoring", isScheduledMonitoringOn)

        if (isScheduledMonitoringOn) {
            Scheduler.getInstance().scheduleTasks()
        } else {
            val scheduler: Scheduler = Scheduler.getInstance()
            for (task in scheduler.getTasks()) {
                scheduler.cancelTask(task)
            }
        }

        // Runs only after the write and the scheduling work finish without throwing; an exception
        // above leaves the views unchanged.
        fragment.updateScheduleViews(isScheduledMonitoringOn)
        return true
    }

    /**
     * No arguments are passed to the destination, and returning true marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        fragment.navigateTo(
            ActionOnlyNavDirections(R.id.action_scheduleSettingsFragment_to_scheduleNotificationsSettingsFragment),
            null
        )
        return true
    }

    /**
     * The tapped item is not checked, so every toolbar item routed here shows the same
     * explanation.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        fragment.run {
            val text = "${getString(R.string.scheduled_monitoring_explanation_part_1)}\n" +
                    "${getString(R.string.scheduled_monitoring_explanation_part_2)}\n" +
                    "${getString(R.string.scheduled_monitoring_explanation_part_3)}"
            val title: String = getString(R.string.scheduled_monitoring_explanation_title)
            val warningText: String? = getString(R.string.scheduled_monitoring_explanation_warning)
            val iconRes: Int? = R.drawable.ic_clock_circled
            // Arguments go in a Bundle under the keys title, text, warning_text and icon_resource;
            // the last two are added only when non-null.
            val helpFragment = BasicHelpFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("text", text)
            if (warningText != null) {
                bundle.putString("warning_text", warningText)
            }
            if (iconRes != null) {
                bundle.putInt("icon_resource", iconRes)
            }
            helpFragment.arguments = bundle
            helpFragment.show(childFragmentManager, "ScheduleExplanationHelpFragment")
        }
        return true
    }
}
