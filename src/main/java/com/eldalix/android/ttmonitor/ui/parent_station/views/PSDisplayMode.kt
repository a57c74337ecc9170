/*
 * Lists two display modes, NORMAL and VIDEO, with no data or behavior.
 */
package com.eldalix.android.ttmonitor.ui.parent_station.views

enum class PSDisplayMode {
    NORMAL,
    VIDEO
}
