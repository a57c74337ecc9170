package com.eldalix.android.ttmonitor.extensions

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandColor
import com.eldalix.ttm.backend.monitors.tasks.commands.CommandIcon

/** The command icon's picture (one placeholder shape for every icon). */
val CommandIcon.iconDrawable: Drawable?
    get() = ContextCompat.getDrawable(MyApp.appContext, R.drawable.ic_command)

/** What the icon shows, in words: the label of a command without a name. */
val CommandIcon.iconDescription: String
    get() = MyApp.appContext.resources.getStringArray(R.array.command_icon_names)[ordinal]

/** The colour resource of the command's tint. */
val CommandColor.colorResource: Int
    get() = COMMAND_COLORS[ordinal]

/** The command's tint. */
val CommandColor.colorValue: Int
    get() = ContextCompat.getColor(MyApp.appContext, colorResource)

private val COMMAND_COLORS = intArrayOf(
    R.color.command_tint1, R.color.command_tint2, R.color.command_tint3, R.color.command_tint4,
    R.color.command_tint5, R.color.command_tint6, R.color.command_tint7, R.color.command_tint8
)
