package com.eldalix.android.ttmonitor.ui.baby_station.scheduler

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.base_fragment.BaseFragment
import com.eldalix.ttm.backend.common.scheduler.Scheduler
import com.eldalix.ttm.backend.common.scheduler.SchedulerTask
import java.text.DateFormatSymbols
import java.util.EnumSet

/**
 * Edits one week schedule of the scheduled monitoring: its days and the times monitoring starts
 * and stops. Save (the toolbar item) stores it and goes back.
 */
class ScheduleEditorFragment : BaseFragment(R.layout.fragment_schedule_editor) {

    private var taskRowId = 0L
    private lateinit var dayBoxes: List<CheckBox>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        taskRowId = arguments?.getLong(ARG_TASK_ID) ?: 0L
        val names = DateFormatSymbols.getInstance().weekdays
        val dayList = view.requireViewById<android.widget.LinearLayout>(R.id.days)
        dayBoxes = SchedulerTask.Day.values().map { day ->
            CheckBox(requireContext()).apply { text = names[day.ordinal + 1] }.also { dayList.addView(it) }
        }
        val task = Scheduler.loadTasks().firstOrNull { it.rowId == taskRowId }
            ?: SchedulerTask(EnumSet.allOf(SchedulerTask.Day::class.java), 20, 0, 6, 0)
        dayBoxes.forEachIndexed { index, box -> box.isChecked = SchedulerTask.Day.values()[index] in task.days }
        fromPicker().apply { setIs24HourView(true); hour = task.fromHour; minute = task.fromMinute }
        toPicker().apply { setIs24HourView(true); hour = task.toHour; minute = task.toMinute }
        view.requireViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { findNavController().navigateUp() }
            setOnMenuItemClickListener { handleMenuItemClick(this@ScheduleEditorFragment); true }
        }
    }

    private fun fromPicker() = requireView().requireViewById<android.widget.TimePicker>(R.id.fromTime)

    private fun toPicker() = requireView().requireViewById<android.widget.TimePicker>(R.id.toTime)

    /** Stores the schedule as set on the screen. */
    fun save() {
        val days = EnumSet.noneOf(SchedulerTask.Day::class.java)
        dayBoxes.forEachIndexed { index, box -> if (box.isChecked) days.add(SchedulerTask.Day.values()[index]) }
        val task = SchedulerTask(days, fromPicker().hour, fromPicker().minute, toPicker().hour, toPicker().minute)
        task.rowId = taskRowId
        Scheduler.getInstance().saveTask(task)
    }

    companion object {
        const val ARG_TASK_ID = "taskId"

        /** The save item: the schedule is stored and the editor closes. */
        @JvmStatic
        fun handleMenuItemClick(fragment: ScheduleEditorFragment) {
            fragment.save()
            fragment.findNavController().navigateUp()
        }
    }
}
