/*
 * Source of shared media; CAPTURE alters replay of an ended video.
 */
package com.eldalix.android.ttmonitor.ui.share

enum class ShareType {
    CAPTURE,
    FROM_ACTIVITY_LOG,
    FROM_MONITORING_ACTIVITY_LOG
}
