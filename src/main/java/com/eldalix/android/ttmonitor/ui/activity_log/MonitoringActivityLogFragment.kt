package com.eldalix.android.ttmonitor.ui.activity_log

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.activity_log.items.CurrentLogEventItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.StartLogItem
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AwakeActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ActivityLogErrorForwarder
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.InMonitoringActivityLogFunctionality
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession
import java.util.ArrayList
import java.util.Date

/**
 * The activity log of a running monitoring, asked from the baby station of [session]: the event
 * in progress first, then the finished events, newest first, and the start. Sounds are fetched
 * over the session.
 */
class MonitoringActivityLogFragment : BaseActivityLogDetailFragment(), InMonitoringActivityLogFunctionality.Listener {

    lateinit var session: ParentToBabySession

    private val functionality: InMonitoringActivityLogFunctionality
        get() = session.activityLogFunctionality

    private val errorCallback = ErrorCallback { error ->
        if (error != null && isAdded) dismissAllowingStateLoss()
    }

    override fun createPlayer(awakeEvent: AwakeActivityLogEventModel): ActivityLogPlayer = ActivityLogPlayer(awakeEvent, session)

    override fun getSessionStartDate(): Date = functionality.sessionModel?.startDate ?: Date()

    override fun getPlaybackOffset(): Long = getSessionStartDate().time

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.apply {
            title = getString(R.string.activity_log)
            setNavigationIcon(R.drawable.ic_close_cross)
            setNavigationOnClickListener { dismissAllowingStateLoss() }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        functionality.listeners.setListener(this)
        functionality.errorCallbacks.setListener(errorCallback)
        functionality.requestActivityLog(ActivityLogErrorForwarder(functionality, errorCallback), true)
    }

    override fun onDestroyView() {
        functionality.stopActivityLog()
        super.onDestroyView()
    }

    private fun showEvents() {
        val model = functionality.sessionModel ?: return
        items.clear()
        model.inProgressEvent?.let { current ->
            items += CurrentLogEventItem(current, model) { System.currentTimeMillis() - model.startDate.time - current.start }
        }
        val events = model.getEventModelsReversed()
        addLogEvents(events, events, model)
        items += StartLogItem(true)
        adapter.setNewList(items, false)
    }

    override fun onEventCreated(newEvent: GeneralActivityLogEventModel) = showEvents()

    override fun onEventFinished(
        addedEvents: ArrayList<GeneralActivityLogEventModel>,
        finishedEvent: GeneralActivityLogEventModel,
        availableEvent: GeneralActivityLogEventModel
    ) = showEvents()

    override fun onEventUpdated(
        addedEvents: ArrayList<GeneralActivityLogEventModel>,
        oldEvent: GeneralActivityLogEventModel,
        updatedEvent: GeneralActivityLogEventModel
    ) = showEvents()

    override fun onEventDeleted(addedEvents: ArrayList<GeneralActivityLogEventModel>, deletedEvent: GeneralActivityLogEventModel) =
        showEvents()
}
