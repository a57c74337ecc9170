package com.eldalix.android.ttmonitor.ui.settings.lullaby.items

import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.activity.ClickListenerById
import com.eldalix.android.ttmonitor.platform.platform_classes.utils.TimeFormatter

/**
 * Base item for lullaby items containing shared functionality.
 *
 * @param title Title of the item to be shown in the UI.
 * @param isLooped Indicates if the item has a given duration or is looped.
 * @param durationMs In case the item has a given duration, duration of the lullaby.
 * @param iconRes Resource of icon to be shown in the UI.
 */
abstract class BaseLullabyItem(
    val title: String,
    val isLooped: Boolean,
    val durationMs: Long,
    @DrawableRes val iconRes: Int
) : AbstractItem<BaseLullabyItem.ViewHolder>() {

    /**
     * View holder used to store and access views related to the item in the list.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.ivLullabyIcon)
        val nameView: TextView = view.findViewById(R.id.tvLullabyName)
        val lengthView: TextView = view.findViewById(R.id.tvLullabyLength)
        val playerStub: ViewStub = view.findViewById(R.id.viewStubPlayer)
        val moreButton: ImageButton = view.findViewById(R.id.btnMore)
        val listGroup: Group = view.findViewById(R.id.groupList)

        // View caching system to reduce the number of calls to findViewById
        val viewCache = HashMap<Int, View?>()
        fun <V: View> findCachedView(id: Int): V? {
            // A null result is looked up again on the next call, so views inside the player stub
            // are found once it has been inflated.
            if (!viewCache.contains(id) || viewCache[id] == null) {
                viewCache[id] = itemView.findViewById(id)
            }

            // The cast is unchecked; asking for the wrong view type fails with ClassCastException
            // where the result is used.
            @Suppress("UNCHECKED_CAST")
            return viewCache[id] as V?
        }
    }

    /**
     * Reference to the currently used view holder.
     */
    var viewHolder: ViewHolder? = null

    /**
     * State of the item that determines the view to be shown in the the item's [ViewHolder].
     */
    var playState: Int = LullabyPlayState.NOT_PLAYING

    /**
     * Current position of the item's playback, shown when [playState] is
     * set to [LullabyPlayState.PLAYING].
     */
    var positionMs: Long = 0L

    /**
     * Tracking variable to remember if the user is currently dragging the lullaby's progress
     * seek bar.
     */
    var isSeeking = false

    /**
     * Function that is called to notify external parties about finished seeking of the seek bar.
     */
    var onSeekFinished: ((seekFraction: Float) -> Unit)? = null

    /**
     * Class used to format current time of the playback and duration of the lullaby to the UI.
     */
    val timeFormatter = TimeFormatter.create()

    /**
     * Every subclass shares type 1 and one layout, so library and stored items reuse each other's
     * view holders.
     */
    final override val type: Int
        get() = 1

    final override val layoutRes: Int
        get() = R.layout.view_lullaby_item

    final override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        // Kept so inflatePlayer and updateProgress can reach the views while bound.
        viewHolder = holder

        holder.iconView.setImageResource(iconRes)
        holder.nameView.text = title

        val context = holder.itemView.context
        val lengthText = when (isLooped) {
            true -> context.getString(R.string.loop_subtitle)
            else -> TimeFormatter.formatElapsedMillis(timeFormatter, durationMs)
        }
        holder.lengthView.text = lengthText

        // Play states other than these three leave group visibility as the recycled holder had it.
        when(playState) {
            LullabyPlayState.NOT_PLAYING -> {
                viewHolder?.apply {
                    listGroup.visibility = View.VISIBLE
                    // Before the player is inflated these groups are not found, and the safe calls
                    // skip them.
                    findCachedView<Group>(R.id.groupDownload)?.visibility = View.INVISIBLE
                    findCachedView<Group>(R.id.groupPlayback)?.visibility = View.INVISIBLE
                }
            }
            LullabyPlayState.DOWNLOADING -> {
                inflatePlayer()
                viewHolder?.apply {
                    listGroup.visibility = View.INVISIBLE
                    findCachedView<Group>(R.id.groupDownload)?.visibility = View.VISIBLE
                    findCachedView<Group>(R.id.groupPlayback)?.visibility = View.INVISIBLE
                }
            }
            LullabyPlayState.PLAYING -> {
                inflatePlayer()
                viewHolder?.apply {
                    listGroup.visibility = View.INVISIBLE
                    findCachedView<Group>(R.id.groupDownload)?.visibility = View.INVISIBLE
                    findCachedView<Group>(R.id.groupPlayback)?.visibility = View.VISIBLE
                }
                updateProgress()
            }
        }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // A recycled holder shows another item, so this item's updates no longer reach it.
        if (viewHolder === holder) viewHolder = null
    }

    /**
     * Inflates the lullaby player's UI into the lullaby item in the lullaby list, unless it is
     * already inflated.
     */
    fun inflatePlayer() {
        viewHolder?.apply {
            // A ViewStub can be inflated only once, so an already inflated player layout is
            // reused.
            if (findCachedView<ConstraintLayout>(R.id.layoutPlayer) == null) {
                playerStub.inflate()
            }
            // Set on every call, so a recycled holder's player shows and reports the item bound now.
            findCachedView<TextView>(R.id.tvTimerTotal)?.let { totalTimerView ->
                totalTimerView.text = TimeFormatter.formatElapsedMillis(timeFormatter, durationMs)
            }

            findCachedView<ImageButton>(R.id.btnStop)?.setOnClickListener(
                ClickListenerById(3)
            )

            findCachedView<AppCompatSeekBar>(R.id.lullabySeekBar)?.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {

                    // Intermediate positions are ignored; only the position at release is
                    // reported.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        isSeeking = true
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        isSeeking = false
                        // Reported as a fraction of max, e.g. progress 50 of max 200 gives
                        // 0.25.
                        onSeekFinished?.invoke((seekBar.progress.toFloat() / seekBar.max.toFloat()))
                    }
                }
            )
        }
    }

    /**
     * Shows the current playback position of the lullaby in the player's seek bar and timer.
     */
    fun updateProgress(){
        // For example, 30000 ms of 120000 ms gives 0.25, which sets progress 25 on a seek bar with
        // max 100.
        val fraction = positionMs / durationMs.toFloat()
        viewHolder?.apply {
            findCachedView<AppCompatSeekBar>(R.id.lullabySeekBar)?.let { seekBar ->
                seekBar.progress = (fraction * findCachedView<AppCompatSeekBar>(R.id.lullabySeekBar)!!.max).toInt()
            }
            findCachedView<TextView>(R.id.tvTimerElapsed)?.let { elapsedTimerView ->
                val formattedMs = TimeFormatter.formatElapsedMillis(timeFormatter, positionMs)
                elapsedTimerView.text = formattedMs
            }
        }
    }

    object LullabyPlayState {
        const val NOT_PLAYING = 1
        const val DOWNLOADING = 2
        const val PLAYING = 3
    }

    companion object {
        const val DEFAULT_PROGRESS = 0
    }
}
