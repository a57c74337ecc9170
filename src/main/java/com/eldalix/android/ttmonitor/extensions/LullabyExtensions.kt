package com.eldalix.android.ttmonitor.extensions

import com.eldalix.android.ttmonitor.helpers.LullabyHelper
import com.eldalix.ttm.backend.monitors.database.model.BaseDbLullaby
import com.eldalix.ttm.backend.monitors.database.model.DbLullaby
import com.eldalix.ttm.backend.monitors.tasks.lullabies.LullabySource

/** A stored lullaby's name: a recorded one's own, a library one's title. */
fun DbLullaby.lullabyName(): String =
    if (source == LullabySource.RECORD) get(BaseDbLullaby.name).orEmpty() else LullabyHelper.getTitle(identifier)

fun DbLullaby.lullabyIconRes(): Int = LullabyHelper.getIconRes(identifier)
