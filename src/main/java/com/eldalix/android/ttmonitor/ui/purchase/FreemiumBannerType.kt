package com.eldalix.android.ttmonitor.ui.purchase

/**
 * Why the premium offer is shown; the value goes to the premium screen as its banner argument.
 */
enum class FreemiumBannerType(val bannerName: String) {
    DEVICE_PAIRING("device_pairing"),
    ACTIVITY_LOG("activity_log"),
    COMMANDS("commands"),
    EVENT_SETTINGS("event_settings"),
    PREVIEW_MODE("preview_mode"),
    AVATAR_CUSTOMIZATION("avatar_customization"),
    MOTION_DETECTION("motion_detection"),
    SCHEDULER("scheduler"),
    MUTE_MODE("mute_mode"),
    VIDEO_USAGE_LIMIT("video_usage_limit"),
    UNLIMITED_VIDEO("unlimited_video"),
    RECORDING("recording"),
}
