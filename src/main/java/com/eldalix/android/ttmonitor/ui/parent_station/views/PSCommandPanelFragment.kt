package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.databinding.FragmentPsCommandPanelBinding
import com.eldalix.android.ttmonitor.ui.parent_station.views.items.CommandPanelTalkItem

/**
 * The pet monitor's panel under a station's preview: a button opens the row of its actions, of
 * which the talk button starts push to talk (held selected while it runs).
 */
class PSCommandPanelFragment : BasePanelFragment(R.layout.fragment_ps_command_panel) {

    val binding by viewBinding(FragmentPsCommandPanelBinding::class.java)

    private val itemAdapter = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    val adapter = FastAdapter.with(itemAdapter)

    /** The panel's items, in their order. */
    val items: List<IItem<out RecyclerView.ViewHolder>>
        get() = itemAdapter.adapterItems

    /** The command sent last whose answer is awaited. */
    var pendingRequestId: Int? = null

    /** How far (x, y in pixels) the fab slides while it comes in or goes out. */
    val margins = floatArrayOf(0f, 0f)

    /** Started once the panel is a third of the way out. */
    var panelAnimator: ValueAnimator? = null

    private var talkItem: CommandPanelTalkItem? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.panel.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.panel.adapter = adapter
        val talk = CommandPanelTalkItem(requireContext(), PSDisplayMode.NORMAL)
        talkItem = talk
        itemAdapter.set(listOf(talk))
        adapter.onClickListener = { _, _, item, _ ->
            if (item is CommandPanelTalkItem) {
                setTalkModeEnabled(!talkModeEnabled)
            }
            true
        }
        binding.fab.setOnClickListener(PSCommandPanelClickListener(this, 0))
    }

    /** Opens or closes the row of actions. */
    fun togglePanel() {
        val open = binding.panel.visibility != View.VISIBLE
        binding.panel.visibility = if (open) View.VISIBLE else View.GONE
        setTalkPanelOpened(open)
    }

    override fun onStartTalking(anim: Boolean) {
        super.onStartTalking(anim)
        talkItem?.let { it.isSelected = true; adapter.notifyAdapterDataSetChanged() }
    }

    override fun onStopTalking(anim: Boolean) {
        super.onStopTalking(anim)
        talkItem?.let { it.isSelected = false; adapter.notifyAdapterDataSetChanged() }
    }

    override fun onAudioLevel(level: Double) {
        talkItem?.viewHolder?.amplitudesView?.updateLevel(level)
    }

    companion object {
        /** The command's answer came with an error: the command's button is no longer busy. */
        @JvmStatic
        fun resetCommand(fragment: PSCommandPanelFragment, requestId: Int) {
            if (fragment.pendingRequestId == requestId) {
                fragment.pendingRequestId = null
                fragment.adapter.notifyAdapterDataSetChanged()
            }
        }
    }
}
