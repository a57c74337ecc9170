/*
 * Renders one awake event of a session as a timeline row that can switch to an inline audio
 * player. bindView picks the title from the session avatar and shows either a summary or the
 * player, driven by the isPlaying and isSeeking flags. It then hands the event offset to
 * BaseLogItem for the time text. showPlayer inflates the player from a ViewStub on first use, and
 * its seek bar reports positions through onSeekCallback. The ViewHolder caches view lookups by id.
 */
package com.eldalix.android.ttmonitor.ui.activity_log.items

import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ClickListenerById
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.monitors.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.monitors.types.Sex
import java.util.HashMap

class AwakeLogEventItem(
    val event: GeneralActivityLogEventModel,
    val session: AbstractActivityLogSessionModel,
    showRelative: Boolean
) : BaseLogItem<AwakeLogEventItem.ViewHolder>(showRelative) {

    companion object {
        const val DEFAULT_OFFSET = 0
    }

    /**
     * Computed once at construction: a deleted session is never playable, and a shared one only
     * while a cloud account is logged in.
     */
    val isPlayable =
        !session.isDeleted && (CloudAccount.isLoggedIn() || !session.isShared)

    /**
     * isPlaying, isSeeking and canShare are read only in bindView, so the row changes only after a
     * rebind; the seek bar listener also sets isSeeking.
     */
    var isPlaying = false
    var isSeeking = false
    var canShare = false
    var onSeekCallback: ((Float) -> Unit)? = null

    val timeFormatter = TimeFormatter.create()

    /**
     * The event id is the adapter identifier; assignments are ignored.
     */
    override var identifier: Long get() {
        return event.id
    }

    set(identifier) {}

    override val layoutRes: Int get() {
        return R.layout.view_activity_log_item
    }

    override val type: Int get() {
        return 300
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.backgroundView.visibility = if (isPlayable) View.VISIBLE else View.GONE

        holder.bottomMarginView.visibility = if (event.isLastEvent()) View.GONE else View.VISIBLE

        val avatar = session.avatar
        // A null avatar gives the generic text; any sex other than MALE gets the female string.
        holder.titleView.text = if (avatar == null) {
            MyApp.getInstance().getString(R.string.avatar_was_awake)
        } else {
            if (avatar.sex == Sex.MALE) {
                MyApp.getInstance().getString(R.string.avatar_male_was_awake, avatar.name)
            } else {
                MyApp.getInstance()
                    .getString(R.string.avatar_female_was_awake, avatar.name)
            }
        }

        holder.iconView.setImageResource(R.drawable.ic_log_noisy)

        // Seeking alone keeps the player shown, so a rebind during a drag keeps the seek bar on
        // screen.
        if (isPlaying || isSeeking) {
            showPlayer()

            holder.titleView.visibility = View.INVISIBLE
            holder.durationView.visibility = View.INVISIBLE
            holder.playIconView.visibility = View.INVISIBLE
            // The ?. calls skip a group that findCachedView returns as null.
            holder.findCachedView<Group>(R.id.groupDownload)?.visibility = View.INVISIBLE
            holder.findCachedView<Group>(R.id.groupPlayer)?.visibility = View.VISIBLE
        } else {
            holder.titleView.visibility = View.VISIBLE
            holder.durationView.visibility = View.VISIBLE
            holder.playIconView.visibility = if (isPlayable) View.VISIBLE else View.GONE
            holder.findCachedView<Group>(R.id.groupPlayer)?.visibility = View.INVISIBLE
            holder.findCachedView<Group>(R.id.groupDownload)?.visibility = View.INVISIBLE
        }

        // common
        holder.shareButton.visibility = if (canShare && !isPlaying) View.VISIBLE else View.GONE
        holder.durationView.text = timeFormatter.formatDuration(event.duration(), false)

        val sessionStart = session.startDate
        // showRelative picks which event offset is added to the session start before BaseLogItem
        // formats the time.
        if (showRelative) {
            setStartTime(event.relativeOffset, sessionStart)
        } else {
            setStartTime(event.offset, sessionStart)
        }
    }

    inner class ViewHolder(view: View) : BaseLogItem.ViewHolder(view) {
        val titleView: TextView = this.itemView.findViewById<TextView>(R.id.tvTitle)!!
        val durationView: TextView = this.itemView.findViewById<TextView>(R.id.tvDuration)!!
        val playIconView: ImageView = this.itemView.findViewById<ImageView>(R.id.ivPlayIcon)!!
        val shareButton: ImageButton = this.itemView.findViewById<ImageButton>(R.id.btnShare)!!
        val playerStub: ViewStub = this.itemView.findViewById<ViewStub>(R.id.viewStubPlayer)!!
        val backgroundView: View = this.itemView.findViewById<View>(R.id.viewBackground)!!
        val bottomMarginView: View = this.itemView.findViewById<View>(R.id.bottomMarginHelper)!!

        val viewCache = HashMap<Int, View?>()

        fun findView(id: Int): View? = findCachedView(id)

        fun <V : View> findCachedView(id: Int): V? {
            // A cached null counts as a miss and is looked up again. Views that appear once the
            // player stub is inflated are therefore found on a later call.
            if (viewCache[id] == null) {
                viewCache[id] = this.itemView.findViewById(id)
            }

            @Suppress("UNCHECKED_CAST")
            return viewCache[id] as V?
        }
    }

    fun showPlayer() {
        // Does nothing until bindView has stored a holder.
        holder?.let {
            // ViewStub.inflate works only once, so it runs only while the player layout isn't yet
            // in the row.
            if (it.findCachedView<ConstraintLayout>(R.id.layoutPlayer) == null) {
                it.playerStub.inflate()
            }

            val seekBar = it.findCachedView<AppCompatSeekBar>(R.id.playerSeekBar)!!
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isSeeking = true
                }

                // Reports the position as a fraction of max: progress 30 of max 120 gives 0.25.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    isSeeking = false
                    onSeekCallback?.invoke(seekBar.progress.toFloat() / seekBar.max)
                }
            })

            val stopButton = it.findCachedView<ImageButton>(R.id.btnStop)!!
            stopButton.setOnClickListener(ClickListenerById(1))
        }
    }
}
