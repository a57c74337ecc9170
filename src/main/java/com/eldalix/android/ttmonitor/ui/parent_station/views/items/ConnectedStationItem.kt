/*
 * A list row for one parent-to-baby session, showing its avatar, an active-session marker, a
 * lettered colour badge when the session has siblings, and a blinking overlay that signals an
 * error, noise or motion. bindView stores the holder and calls refreshState, which reads the
 * session and its current state and writes them into the views. Non-active sessions with an alert
 * call blinkIcons, which re-posts itself on the item view, and both refreshState and unbindView
 * cancel that post. The shared viewHolder field links these paths, and each view update is skipped
 * while it is null.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.items

import android.animation.LayoutTransition
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.extensions.deviceColor
import com.eldalix.android.ttmonitor.view.AvatarImageView
import com.eldalix.ttm.backend.common.tasks.stations.MotionState
import com.eldalix.ttm.backend.common.tasks.stations.VoiceState
import com.eldalix.ttm.backend.monitors.tasks.stations.parentstation.ParentToBabySession

class ConnectedStationItem(
    val session: ParentToBabySession,
    @set:JvmName("setCompactSelected") var selected: Boolean
) : AbstractItem<RecyclerView.ViewHolder>() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Set on bind and cleared on unbind; while null, refreshState and blinkIcons change no views.
     */
    var viewHolder: ViewHolder? = null
    /**
     * One fixed instance, so removeCallbacks can cancel the pending blink scheduled by blinkIcons.
     */
    val blinkRunnable = Runnable { blinkIcons() }

    /**
     * A view id serves as the int that marks this item type for the adapter.
     */
    override val type: Int = R.id.ivAvatar
    override val layoutRes: Int = R.layout.view_connected_station_item

    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        this.viewHolder = holder as ViewHolder
        refreshState()
    }

    override fun unbindView(holder: RecyclerView.ViewHolder) {
        super.unbindView(holder)
        // Stops the blink loop so a recycled view is not toggled for this item.
        holder.itemView.removeCallbacks(blinkRunnable)
        // The item may already be bound to another holder, so only a matching reference is
        // cleared.
        if (viewHolder === holder) viewHolder = null
    }

    override fun getViewHolder(v: View): RecyclerView.ViewHolder = ViewHolder(v)

    // derived from the session; assigning a new value has no effect
    override var identifier: Long
        get() = session.remoteJid.hashCode().toLong()
        set(value) {}

    fun refreshState() {
        // set isConnected selectIndicator
        viewHolder?.selectIndicator?.visibility = if (session.isActiveSession) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        viewHolder?.let { holder ->
            // set icon
            holder.avatar.setStationAvatar(session.stateProxy.currentState.avatar)

            val sessions = session.siblingSessions
            if (sessions.size > 1) {
                // The position among siblings picks both letter and colour: index 0 gives "A" and
                // index 2 gives "C".
                val nameLabel = ('A' + sessions.indexOf(session)).toString()
                holder.abcText.text = nameLabel
                val colorStateList = ColorStateList.valueOf(
                    deviceColor(sessions.indexOf(session))
                )
                holder.abcBackground.imageTintList = colorStateList

                // The outline is hidden while this item is selected.
                holder.abcOutline.isGone = selected
                holder.abcGroup.isVisible = true
            } else {
                holder.abcOutline.isGone = true
                holder.abcGroup.isGone = true
            }
        }

        // An active session shows no alert overlay and stops blinking, whatever its state reports.
        if (session.isActiveSession) {
            viewHolder?.let { holder ->
                holder.abcBackgroundActivity.visibility = View.INVISIBLE
                holder.activityIcon.visibility = View.INVISIBLE
                holder.itemView.removeCallbacks(blinkRunnable)
            }
        } else {
            val state = session.stateProxy.currentState
            // set colors and icons
            when {
                state.error != null -> {
                    viewHolder?.let { holder ->
                        val overlayColorStateList = ColorStateList.valueOf(ContextCompat.getColor(MyApp.appContext, R.color.warning))
                        holder.abcBackgroundActivity.imageTintList = overlayColorStateList
                        holder.activityIcon.setImageResource(R.drawable.ic_warning)
                    }
                    blinkIcons()
                }
                state.voiceState == VoiceState.NOISY -> {
                    viewHolder?.let { holder ->
                        val overlayColorStateList = ColorStateList.valueOf(ContextCompat.getColor(MyApp.appContext, R.color.warning))
                        holder.abcBackgroundActivity.imageTintList = overlayColorStateList
                        holder.activityIcon.setImageResource(R.drawable.ic_log_noisy)
                    }
                    blinkIcons()
                }
                state.motionState == MotionState.MOTION_DETECTED -> {
                    viewHolder?.let { holder ->
                        val overlayColorStateList = ColorStateList.valueOf(ContextCompat.getColor(MyApp.appContext, R.color.primary_base))
                        holder.abcBackgroundActivity.imageTintList = overlayColorStateList
                        holder.activityIcon.setImageResource(R.drawable.ic_settings_motion_detection)
                    }
                    blinkIcons()
                }
                else -> {
                    viewHolder?.let { holder ->
                        holder.abcBackgroundActivity.visibility = View.INVISIBLE
                        holder.activityIcon.visibility = View.INVISIBLE
                        holder.itemView.removeCallbacks(blinkRunnable)
                    }
                }
            }
        }
    }

    fun blinkIcons() {
        // Position within a repeating 2000 ms cycle, taken from wall-clock time so every blinking
        // row is in phase.
        val currentPeriodTime: Long = System.currentTimeMillis() % 2000

        var delay = 800L
        if (currentPeriodTime > delay) {
            // hidden phase lasts longer than the visible one
            delay = 2000L
        }

        // Example: at 300 ms the icons show and the next call comes 500 ms later; at 1500 ms they
        // hide and the next call comes 500 ms later, at the start of the next cycle.
        viewHolder?.let { holder ->
            // icons are visible during the first 800 ms of each 2 s period
            val activityIconBackground = holder.abcBackgroundActivity
            val activityIcon = holder.activityIcon
            if (currentPeriodTime > 800) {
                activityIcon.visibility = View.INVISIBLE
                activityIconBackground.visibility = View.INVISIBLE
            } else {
                activityIcon.visibility = View.VISIBLE
                activityIconBackground.visibility = View.VISIBLE
            }

            // schedule the next phase change
            val runnableDelay: Long = delay - currentPeriodTime
            // Any earlier post is removed first, so at most one blink is pending per view.
            holder.itemView.removeCallbacks(blinkRunnable)
            holder.itemView.postDelayed(blinkRunnable, runnableDelay)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These lookups use non-null assertions, so the layout must contain every one of these
         * ids.
         */
        val selectIndicator: ImageView = itemView.findViewById(R.id.ivSelectIndicator)!!
        val avatar: AvatarImageView = itemView.findViewById(R.id.ivAvatar)!!
        val abcBackgroundActivity: ImageView = itemView.findViewById(R.id.ivActivityBackground)!!
        val activityIcon: ImageView = itemView.findViewById(R.id.ivActivityIcon)!!
        val abcText: TextView = itemView.findViewById(R.id.tvAbc)!!
        val abcBackground: ImageView = itemView.findViewById(R.id.ivAbcBackground)!!
        val abcOutline: ImageView = itemView.findViewById(R.id.ivAbcOutline)!!
        val abcGroup: Group = itemView.findViewById(R.id.groupAbc)!!

        init {
            // animate visibility change
            with(view as ConstraintLayout) {
                layoutTransition = LayoutTransition().apply {
                    // The 200 ms duration covers every transition type, but the interpolator is
                    // set only for the two change types.
                    setDuration(200)
                    setInterpolator(LayoutTransition.CHANGE_APPEARING, FastOutSlowInInterpolator())
                    setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, FastOutSlowInInterpolator())
                }
            }
        }
    }
}
