package com.eldalix.android.ttmonitor.ui.activity_log

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.ui.activity_log.items.EndLogItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.LogSummaryItem
import com.eldalix.android.ttmonitor.ui.activity_log.items.StartLogItem
import com.eldalix.android.ttmonitor.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.common.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.monitors.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AwakeActivityLogEventModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.history.ActivityLogFinishedSessionModel
import java.util.Date

/**
 * One finished session of the activity log: its summary, the start, the noise, sleep, photo and
 * video events in order, and the end. The session is the one selected in the list (selectedSession
 * of the shared view model). The toolbar shares a link to the session.
 */
class ActivityLogDetailFragment : BaseActivityLogDetailFragment() {

    private val viewModel: ActivityLogViewModel by activityViewModels()

    var session: ActivityLogFinishedSessionModel? = null
        private set

    override fun createPlayer(awakeEvent: AwakeActivityLogEventModel): ActivityLogPlayer = ActivityLogPlayer(awakeEvent)

    override fun getSessionStartDate(): Date = session?.startDate ?: Date()

    override fun getPlaybackOffset(): Long = getSessionStartDate().time

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarWhite.apply {
            title = getString(R.string.activity_log)
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { findNavController().navigateUp() }
            inflateMenu(R.menu.menu_activity_log_detail)
            setOnMenuItemClickListener { handleMenuItemClick(this@ActivityLogDetailFragment, it) }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        viewModel.selectedSession.observe(viewLifecycleOwner) { selected ->
            if (selected != null && selected != session) {
                showSession(selected)
            }
        }
    }

    fun showSession(data: ActivityLogFinishedSessionModel) {
        session = data
        items.clear()
        items += LogSummaryItem(data)
        items += StartLogItem()
        addLogEvents(data.eventModels, data.eventModels, data)
        items += EndLogItem()
        adapter.setNewList(items, false)
    }

    /** Binds every row again (after the session changed, e.g. its sharing link). */
    fun refresh() {
        adapter.notifyAdapterDataSetChanged()
    }

    /** A share screen opened from a row closed. */
    fun onShareFinished() {
        refresh()
    }

    /** Offers the session's sharing link, asking the cloud for one first when none is active. */
    fun shareSession() {
        val data = session ?: return
        if (data.isSharingActive) {
            sendLink(data)
            return
        }
        val progressDialog = CommonDialog.createProgressDialog(requireActivity(), getString(R.string.loading_title))
        progressDialog.show()
        data.enableSharing(ErrorCallback { error ->
            progressDialog.dismiss()
            if (!isAdded) return@ErrorCallback
            if (error != null) {
                CommonDialog.PredefinedDialogs.showErrorDialog(requireActivity())
            } else {
                refresh()
                sendLink(data)
            }
        })
    }

    private fun sendLink(data: ActivityLogFinishedSessionModel) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, data.shareUrl)
        startActivity(Intent.createChooser(intent, getString(R.string.activity_log_share_title)))
    }

    companion object {
        @JvmStatic
        fun handleMenuItemClick(fragment: ActivityLogDetailFragment, item: MenuItem): Boolean {
            if (item.itemId == R.id.menuShare) {
                fragment.shareSession()
                return true
            }
            return false
        }
    }
}
