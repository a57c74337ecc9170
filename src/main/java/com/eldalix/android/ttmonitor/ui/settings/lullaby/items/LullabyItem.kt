package com.eldalix.android.ttmonitor.ui.settings.lullaby.items

import com.eldalix.android.ttmonitor.extensions.lullabyIconRes
import com.eldalix.android.ttmonitor.extensions.lullabyName
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby

/**
 * Item used to represent a stored lullaby. Contains the logic for
 * basic view field binding as well.
 *
 * @param lullaby Lullaby to display in item.
 */
class LullabyItem(val lullaby: DbLullaby)
    : BaseLullabyItem(
    lullaby.lullabyName(),
    lullaby.isLooped,
    lullaby.duration, lullaby.lullabyIconRes()
){

    // The identifier is derived from the lullaby, so setting it has no effect.
    override var identifier: Long
        get() = lullaby.rowId
        set(value) {}
}
