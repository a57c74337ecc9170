package com.eldalix.android.ttmonitor.ui.settings.lullaby.items

import com.eldalix.android.ttmonitor.R
import com.eldalix.android.ttmonitor.helpers.LullabyHelper
import com.eldalix.ttm.backend.monitors.tasks.lullabies.ParseLibraryLullaby

/**
 * Item used to represent lullaby from the lullaby library.
 * Contains the logic for basic view field binding as well.
 *
 * @param lullaby Lullaby to display in item.
 */
class LibraryLullabyItem(val lullaby: ParseLibraryLullaby)
    : BaseLullabyItem(
    title = LullabyHelper.getTitle(lullaby.identifier),
    isLooped = lullaby.isLooped,
    durationMs = lullaby.durationMs,
    iconRes = LullabyHelper.getIconRes(lullaby.identifier)
) {

    // The identifier is derived from the lullaby, so setting it has no effect.
    override var identifier: Long
        get() = lullaby.hashCode().toLong()
        set(value) {}

    /**
     * The identifier follows the lullaby's hashCode, so lullabies with equal hashes share an
     * identifier.
     */
    override fun bindView(holder: BaseLullabyItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // Library items put an add icon on the more button in place of the layout's icon.
        holder.moreButton.setImageResource(R.drawable.ic_action_add_circled)
    }
}
