/*
 * Starts capture on the assigned MyCameraManager with its stored start callback; manager must be
 * set before run() or the lateinit read throws.
 */
package com.eldalix.android.ttmonitor.camera

class CameraStartRunnable : Runnable {

	lateinit var manager: MyCameraManager

	override fun run() {
		manager.startCapture(manager.startCallback)
	}
}
