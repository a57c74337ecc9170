package com.eldalix.android.ttmonitor.ui.activity_log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogListFunctionality

/**
 * The finished sessions of the account's activity log, paged from the cloud by
 * ActivityLogListFunctionality, shared by the list and its detail (activity scope).
 */
class ActivityLogViewModel : ViewModel(), ActivityLogListFunctionality.ActivityLogListListener {

    enum class ActivityLogLoadError { LOAD_FAILED, CANNOT_LOAD_MORE, ALREADY_LOADING }

    /**
     * Every session loaded so far; forceReset marks a list that starts again from the first page.
     */
    class FinishedSessions(
        val items: List<ActivityLogFinishedSessionModel>,
        val moreEntriesAvailable: Boolean,
        val forceReset: Boolean
    )

    val finishedSessions = MutableLiveData<FinishedSessions?>()
    val selectedSession = MutableLiveData<ActivityLogFinishedSessionModel?>()
    val loadingError = MutableLiveData<ActivityLogLoadError?>()

    var listFunctionality: ActivityLogListFunctionality? = null
        private set

    private val sessions = ArrayList<ActivityLogFinishedSessionModel>()

    /** Loads the first page again (the count first, then the sessions). */
    fun loadEntries() {
        val functionality = listFunctionality ?: ActivityLogListFunctionality().also {
            it.listeners.setListener(this)
            listFunctionality = it
        }
        functionality.refreshEntries()
    }

    override fun onPageLoaded(activityLogList: ArrayList<ActivityLogFinishedSessionModel>) {
        sessions.clear()
        sessions.addAll(activityLogList)
        publish(true)
    }

    override fun onEntriesLoaded(activityLogList: ArrayList<*>) {
        activityLogList.filterIsInstance<ActivityLogFinishedSessionModel>().forEach { sessions.add(it) }
        publish(false)
    }

    override fun onLoadError(skip: Int, error: Exception) {
        loadingError.value = if (skip == 0) ActivityLogLoadError.LOAD_FAILED else ActivityLogLoadError.CANNOT_LOAD_MORE
    }

    private fun publish(forceReset: Boolean) {
        val functionality = listFunctionality ?: return
        loadingError.value = null
        finishedSessions.value = FinishedSessions(
            ArrayList(sessions),
            functionality.loadedCount < functionality.totalCount,
            forceReset
        )
    }

    override fun onCleared() {
        listFunctionality?.release()
    }
}
