/*
 * Shows a parent station's connected sessions as a vertical list, followed by an add-station item
 * and a dashboard item, inside a panel that slides in and out. setParentStation swaps the station,
 * installs the click handler, rebuilds the items and subscribes to session state changes while the
 * view is attached. Each state change refreshes the station items in place rather than rebuilding
 * the list. One ValueAnimator from 0 to 1 drives StationsSlideListener: it is reversed to show the
 * panel and run forward to hide it. onMeasure caps the height and chooses the vertical bias from
 * sibling views in a BoundsConstraintLayout parent.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.core.listeners.ParentStationUpdateAdapter
import com.eldalix.android.ttmonitor.extensions.locationOf
import com.eldalix.android.ttmonitor.ui.parent_station.views.items.BasicPanelItem
import com.eldalix.android.ttmonitor.ui.parent_station.views.items.ConnectedStationItem
import com.eldalix.android.ttmonitor.utils.AndroidUtils
import com.eldalix.android.ttmonitor.view.BoundsConstraintLayout
import com.eldalix.ttm.backend.common.tasks.stations.StationDevice
import com.eldalix.ttm.backend.monitors.tasks.stations.MonitorState
import com.eldalix.ttm.backend.monitors.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentStationError
import pb.PbAppState

class ConnectedStationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    RecyclerView(context, attrs, 0) {

    companion object {
        const val NO_ITEM_TYPE = 0

        /**
         * Calls refreshState on every ConnectedStationItem in the adapter and skips panel items,
         * so the list is updated without replacing any items.
         */
        fun refreshItems(view: ConnectedStationsView) {
            with(view.itemAdapter) {
                for (i in 0 until itemCount) {
                    val item = getItem(i)
                    if (item is ConnectedStationItem) {
                        item.refreshState()
                    }
                }
            }
        }
    }

    /**
     * Always reports R.id.recyclerView, whatever id is set on the view.
     */
    override fun getId(): Int = R.id.recyclerView
    var dashboardClickListener: View.OnClickListener? = null
    var addStationClickListener: View.OnClickListener? = null
    private var panelVisible = false

    private var parentStation: ParentStation? = null

    /**
     * The listener is taken off the old station's sessions before the field is replaced, so those
     * sessions stop refreshing this view.
     */
    fun setParentStation(station: ParentStation) {
        if (isSubscribed) {
            parentStation?.sessions?.forEach { session ->
                session.removeStateListener(updateListener)
            }
            isSubscribed = false
        }
        parentStation = station
        // A click within 150 ms of the last accepted click is consumed and nothing else happens,
        // and lastClickTime is left unchanged. For example, after a click at 1000 ms, a click at
        // 1100 ms is ignored and a click at 1160 ms is handled.
        itemAdapter.onClickListener = { v, _, item, _ ->
            val now = System.currentTimeMillis()
            // Ignore clicks that follow the previous one too closely
            if (now - lastClickTime < 150) {
                true
            } else {
                lastClickTime = now
                var handled = true

                // A station item switches the current session only when there are at least two
                // sessions in single-station display. In any other case it reaches the else branch
                // and the click is reported as not handled.
                if (item is ConnectedStationItem &&
                    (parentStation?.sessions?.size ?: 0) > 1 &&
                    parentStation?.multiParentStation?.displayType == PbAppState.ParentStationState.ParentStationDisplayType.SINGLE_STATION_VIEW
                ) {
                    parentStation?.multiParentStation?.currentSession = item.session
                    refreshItems(this)
                } else when {
                    (item is BasicPanelItem) && item.panelType == BasicPanelItem.Type.DASHBOARD -> dashboardClickListener?.onClick(
                        v
                    )
                    (item is BasicPanelItem) && item.panelType == BasicPanelItem.Type.ADD_STATION -> addStationClickListener?.onClick(
                        v
                    )
                    else -> {
                        handled = false
                    }
                }

                handled
            }
        }
        // Builds the items without animation, so a panel that should be visible appears at once.
        rebuildItems(false)

        // When the view is detached, onAttachedToWindow subscribes later instead.
        if (isAttachedToWindow) {
            subscribeToSessions()
        }
    }

    /** The video preview's names: the panel shows (its animator reversed) or hides (run). */
    var isExpanded: Boolean
        get() = panelVisible
        set(value) { panelVisible = value }

    /**
     * Exposes the same animator instance, so callers see the duration and direction set by
     * rebuildItems.
     */
    val expandAnimator: ValueAnimator get() = panelAnimator

    private val itemAdapter = FastItemAdapter<AbstractItem<*>>()
    private var isSubscribed = false

    /**
     * A single shared instance, so removeStateListener can match the listener that was added.
     */
    private val updateListener = object : ParentStationUpdateAdapter() {
        override fun onDeviceChanged(device: StationDevice) {
            // This value has no influence on this view state
        }

        override fun onError(e: ParentStationError?) {
            refreshItems(this@ConnectedStationsView)
        }

        override fun onMonitorStateChanged(monitorState: MonitorState) {
            refreshItems(this@ConnectedStationsView)
        }

        override fun onAvatarChanged(avatar: StationAvatar?) {
            refreshItems(this@ConnectedStationsView)
        }
    }

    private val panelAnimator = ValueAnimator.ofFloat(0f, 1f)

    private var compact = false

    /**
     * The adapter is still empty here, so applyCompactMode changes no items, and the animator
     * starts in the hidden state.
     */
    init {

        adapter = itemAdapter
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        elevation = AndroidUtils.dpToPx(8f).toFloat()
        setPadding(0, AndroidUtils.dpToPx(8f), 0, AndroidUtils.dpToPx(8f))
        setBackgroundResource(R.drawable.bg_stations_panel)
        applyCompactMode()

        panelAnimator.apply {
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener(StationsSlideListener(this@apply, this@ConnectedStationsView, context))
            // With duration 0, start jumps straight to the end value 1, which is the hidden
            // position.
            duration = 0
            start()
        }

    }

    /**
     * In compact mode, station items are marked selected and panel items take the selected tint;
     * otherwise both revert. Station items call refreshState so the change shows immediately.
     */
    fun applyCompactMode() {
        for (i in 0 until itemAdapter.itemCount) {
            val item = itemAdapter.getItem(i)
            if (item is ConnectedStationItem) {
                if (compact) {
                    item.selected = true
                    item.refreshState()
                } else {
                    item.selected = false
                    item.refreshState()
                }
            } else if (item is BasicPanelItem) {
                if (compact) {
                    item.applySelectedTint()
                } else {
                    item.applyUnselectedTint()
                }
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        subscribeToSessions()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Allow overscroll only when the content does not fit
        overScrollMode = if (computeVerticalScrollRange() > height) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER
    }

    /**
     * Runs only once the panel is taller than 16 dp, and only when the parent contains
     * stationsPanelOffset.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if(measuredHeight > AndroidUtils.dpToPx(16f)){
            val root = parent as? BoundsConstraintLayout
            if(root != null){
                val verticalOffset = root.findViewById<View>(R.id.stationsPanelOffset)
                if(verticalOffset != null){
                    val topBound = root.findViewById<View>(R.id.topBound)
                    val topBoundLoc = topBound!!.locationOf
                    val verticalOffsetLoc = verticalOffset.locationOf
                    val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
                    // Example: root 1000 px and offset at y 200 give a maximum of 800 px, so a
                    // measured 900 px is capped to 800 px while 700 px stays WRAP_CONTENT.
                    val maxHeight = root.measuredHeight - verticalOffsetLoc.y
                    layoutParams.height = if(measuredHeight <= maxHeight) ViewGroup.LayoutParams.WRAP_CONTENT else maxHeight
                    // The threshold is the root height minus topBound's y minus twice the gap
                    // between topBound and the offset. For root 1000, topBound 100 and offset 200,
                    // the threshold is 700: at 750 px the panel is pinned to the top (bias 0), and
                    // below 700 it is centred.
                    if(measuredHeight >= root.measuredHeight - topBoundLoc.y - (verticalOffsetLoc.y - topBoundLoc.y) * 2){
                        layoutParams.verticalBias = 0F
                        this.layoutParams = layoutParams
                    }else{
                        layoutParams.verticalBias = 0.5F
                        this.layoutParams = layoutParams
                    }
                }
            }
        }

        // Kept invisible while the width is still zero.
        alpha = if (measuredWidth > 0) 1f else 0f
    }

    /**
     * Removing the listeners here stops callbacks to a view that is no longer attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isSubscribed) {
            parentStation?.sessions?.forEach { session ->
                session.removeStateListener(updateListener)
            }
            isSubscribed = false
        }
    }

    private var lastClickTime = 0L

    /**
     * isSubscribed becomes true only if at least one session exists, so a station that has no
     * sessions yet is tried again on the next call.
     */
    private fun subscribeToSessions() {
        if (isSubscribed) {
            return
        }
        parentStation?.sessions?.forEach { session ->
            session.addStateListener(updateListener)
            isSubscribed = true
        }
    }

    /**
     * Item order is the sorted sessions first, then add-station, then dashboard.
     */
    private fun rebuildItems(animated : Boolean) {
        val items = mutableListOf<AbstractItem<*>>()
        var hasSingleStationItem = false
        var hasTrackedStation = false
        // Sessions become items only when there are more than one, and the dashboard item follows
        // them.
        parentStation?.multiParentStation?.sortedSessions?.let { sessions ->
            if (sessions.size > 1) {
                sessions.forEach { session ->
                    items.add(ConnectedStationItem(session, compact))
                }
                hasSingleStationItem = true
            }
        }
        parentStation?.multiParentStation?.let {
            if (it.anyMatch) {
                items.add(BasicPanelItem(BasicPanelItem.Type.ADD_STATION, compact))
                hasTrackedStation = true
            }
        }
        if (hasSingleStationItem) {
            items.add(BasicPanelItem(BasicPanelItem.Type.DASHBOARD, compact))
        }
        when {
            // If the panel is already visible, only the items are replaced. If it is hidden, it is
            // shown by reversing the animator.
            hasTrackedStation || hasSingleStationItem -> {
                if (items.isNotEmpty()) {
                    itemAdapter.set(items)
                    if (!panelVisible) {
                        panelVisible = true
                        if (animated) {
                            panelAnimator.duration = 300
                        } else {
                            panelAnimator.duration = 0
                        }
                        panelAnimator.reverse()
                    }
                }
            }
            // With nothing to show, the panel slides away over 300 ms, and the adapter keeps its
            // previous items.
            panelVisible -> {
                panelVisible = false
                panelAnimator.duration = 300
                panelAnimator.start()
            }
        }
    }

}
