package com.eldalix.android.ttmonitor.activity

/**
 * A key pressed in screenshot mode, posted on the bus so the screen shown can switch to one of its
 * demo states.
 */
class ScreenshotKeyCode(val keyCode: Int)
