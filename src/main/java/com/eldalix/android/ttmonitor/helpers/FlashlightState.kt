package com.eldalix.android.ttmonitor.helpers

/**
 * The baby station's flashlight as the screen shows it: on or off, and the brightness (0 to 1) a
 * parent station asked for.
 */
data class FlashlightState(val isEnabled: Boolean, val brightness: Float)
