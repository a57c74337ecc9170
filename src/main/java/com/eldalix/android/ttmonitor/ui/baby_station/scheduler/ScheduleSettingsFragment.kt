package com.eldalix.android.ttmonitor.ui.baby_station.scheduler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.common.database.model.DbSchedulerTask
import com.eldalix.ttm.backend.common.scheduler.ScheduledMonitoringManager
import com.eldalix.ttm.backend.common.scheduler.Scheduler
import com.eldalix.ttm.backend.common.scheduler.SchedulerTask
import java.text.DateFormatSymbols

/**
 * The baby station's scheduled monitoring: the switch, the saved week schedules (a tap edits one),
 * adding a schedule and the notifications of scheduled monitoring. The help item explains it.
 */
class ScheduleSettingsFragment : PreferenceFragmentCompat() {

    val scheduleManager = ScheduledMonitoringManager()
    private val listener = ScheduleSettingsListener(this)
    private lateinit var schedules: PreferenceCategory
    private lateinit var notifications: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        val isOn = scheduleManager.preferences.getBooleanOrDefault("scheduledMonitoring", false)
        screen.addPreference(SwitchPreferenceCompat(context).apply {
            key = "scheduledMonitoring"
            title = getString(R.string.scheduled_start_title)
            isPersistent = false
            isChecked = isOn
            onPreferenceChangeListener = listener
        })
        schedules = PreferenceCategory(context).apply { title = getString(R.string.schedules_title) }
        screen.addPreference(schedules)
        notifications = Preference(context).apply {
            title = getString(R.string.schedule_notifications_title)
            onPreferenceClickListener = listener
        }
        screen.addPreference(notifications)
        preferenceScreen = screen
        updateScheduleViews(isOn)
    }

    /** The saved schedules are listed again each time the screen shows (the editor may have saved one). */
    override fun onResume() {
        super.onResume()
        val context = requireContext()
        schedules.removeAll()
        for (task in Scheduler.loadTasks()) {
            schedules.addPreference(Preference(context).apply {
                title = task.label()
                setOnPreferenceClickListener { onTaskPreferenceClick(this@ScheduleSettingsFragment, task.toDb(), it); true }
            })
        }
        schedules.addPreference(Preference(context).apply {
            title = getString(R.string.schedule_add)
            setOnPreferenceClickListener { openEditor(0L); true }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val toolbar = Toolbar(requireContext()).apply {
            title = getString(R.string.scheduled_start_title)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { findNavController().navigateUp() }
            inflateMenu(R.menu.menu_schedule_settings)
            setOnMenuItemClickListener(listener)
        }
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(super.onCreateView(inflater, this, savedInstanceState))
        }
    }

    /** The schedules and their notifications show while scheduled monitoring is on. */
    fun updateScheduleViews(isScheduledMonitoringOn: Boolean) {
        schedules.isVisible = isScheduledMonitoringOn
        notifications.isVisible = isScheduledMonitoringOn
    }

    fun openEditor(taskRowId: Long) {
        findNavController().navigate(
            R.id.action_scheduleSettingsFragment_to_scheduleEditorFragment,
            Bundle().apply { putLong(ScheduleEditorFragment.ARG_TASK_ID, taskRowId) }
        )
    }

    companion object {
        /** A saved schedule was tapped: it opens in the editor. */
        @JvmStatic
        fun onTaskPreferenceClick(fragment: ScheduleSettingsFragment, task: DbSchedulerTask, preference: Preference) {
            fragment.openEditor(task.getRowId())
        }
    }
}

/** "Mon, Tue 20:00 – 06:00": the week days of a schedule and its window. */
fun SchedulerTask.label(): String {
    val names = DateFormatSymbols.getInstance().shortWeekdays
    val formatter = TimeFormatter.create()
    val days = SchedulerTask.Day.values().filter { it in days }.joinToString(", ") { names[it.ordinal + 1] }
    return "$days ${formatter.formatTime(fromHour, fromMinute)} – ${formatter.formatTime(toHour, toMinute)}"
}
