/*
 * Runnable that applies one playback state change to an AwakeLogEventItem and then refreshes that
 * item's row through the fragment's adapter, finding the row by indexOf in fragment.items. kind 0
 * stops the item and turns sharing off. kind 1, the secondary constructor's default, resets the
 * fragment's active item and then starts this one with a new seek callback. Any other kind stops
 * the item and makes it the fragment's shareable active item.
 */
package com.eldalix.android.ttmonitor.ui.activity_log

import com.mikepenz.fastadapter.FastAdapter
import com.eldalix.android.ttmonitor.ui.activity_log.items.AwakeLogEventItem

class PlaybackStateUpdater(
    val item: AwakeLogEventItem,
    val fragment: BaseActivityLogDetailFragment,
    val kind: Int
) : Runnable {

    constructor(fragment: BaseActivityLogDetailFragment, item: AwakeLogEventItem) : this(item, fragment, 1)

    override fun run() {
        when (kind) {
            0 -> {
                // While the user is seeking, the playing state and seek callback stay as they are,
                // and only canShare changes.
                if (!item.isSeeking) {
                    item.isPlaying = false
                    item.onSeekCallback = null
                }
                item.canShare = false
                val index = fragment.items.indexOf(item)
                fragment.adapter.notifyAdapterItemChanged(index)
            }
            1 -> {
                // Reset the previously active item before this one starts playing
                val previous = fragment.activeItem
                val items = fragment.items
                val adapter = fragment.adapter
                if (previous != null) {
                    previous.canShare = false
                    adapter.notifyAdapterItemChanged(items.indexOf(previous))
                    fragment.activeItem = null
                }
                val callback = PlaybackSeekFunction(fragment)
                item.isPlaying = true
                item.onSeekCallback = callback
                adapter.notifyAdapterItemChanged(items.indexOf(item))
            }
            else -> {
                if (!item.isSeeking) {
                    item.isPlaying = false
                    item.onSeekCallback = null
                }
                item.canShare = true
                fragment.activeItem = item
                val index = fragment.items.indexOf(item)
                fragment.adapter.notifyAdapterItemChanged(index)
            }
        }
    }
}
