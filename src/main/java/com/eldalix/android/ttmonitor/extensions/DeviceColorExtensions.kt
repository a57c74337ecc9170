package com.eldalix.android.ttmonitor.extensions

import androidx.core.content.ContextCompat
import com.eldalix.android.ttmonitor.MyApp
import com.eldalix.android.ttmonitor.R

/** The colours that tell baby stations of the same baby apart (their letters A, B, C …), by index, repeating. */
private val DEVICE_COLORS = intArrayOf(R.color.device_color_1, R.color.device_color_2, R.color.device_color_3)

fun deviceColor(index: Int): Int =
    ContextCompat.getColor(MyApp.appContext, DEVICE_COLORS[Math.floorMod(index, DEVICE_COLORS.size)])
