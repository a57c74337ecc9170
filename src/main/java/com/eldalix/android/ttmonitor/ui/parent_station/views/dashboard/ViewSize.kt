/*
 * Dashboard tile size classes, each a pixel range converted from dp; neighbouring ranges share a
 * bound, for example at 348dp.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views.dashboard

import com.eldalix.android.ttmonitor.utils.AndroidUtils

enum class ViewSize(val minSize: Int, val maxSize: Int) {
    BABY_MAX(AndroidUtils.dpToPx(348f), AndroidUtils.dpToPx(10000f)),
    BABY(AndroidUtils.dpToPx(266f), AndroidUtils.dpToPx(348f)),
    COMPACT(AndroidUtils.dpToPx(184f), AndroidUtils.dpToPx(266f)),
    COMPACT_MINI(AndroidUtils.dpToPx(0f), AndroidUtils.dpToPx(184f))
}
