/*
 * Implements two unrelated callback interfaces over four untyped fields, which each method casts
 * to its own concrete types. For pairing listeners, call treats the fields as sender, response
 * message, device and optional promotion, and passes them to onPairingResponse. For camera info,
 * onCameraInfoFetched treats them as the baby station fragment, its camera manager and two
 * callbacks, then starts the fragment's first camera. Each creator must therefore fill the fields
 * in the order the method it relies on expects.
 */
package com.eldalix.ttm.backend.common.tasks.pairing

import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import com.eldalix.android.ttmonitor.ui.baby_station.BabyStationFragment
import com.eldalix.ttm.backend.common.comm.messages.CommonMessages
import com.eldalix.ttm.backend.common.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.common.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.common.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.common.core.utils.listeners.SafeListener
import com.eldalix.ttm.backend.common.tasks.purchases.promotions.Promotion
import com.eldalix.ttm.backend.common.tasks.stations.sender.StationCameraManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.BabyStationCameraManager
import com.eldalix.ttm.backend.monitors.tasks.stations.babystation.CameraAndDisplay

/**
 * Shared callback holding four captured values; [kind] tells which call site created it.
 */
class PairingCallback(
	@JvmField val owner: Any?,
	@JvmField val subject: Any?,
	@JvmField val target: Any?,
	@JvmField val extra: Any?,
	@JvmField val kind: Int
) : SafeListener.SafeListenerCallback<PairingRequestSenderListener>, CameraAndDisplay.FetchCameraInfoCallback {

	/**
	 * Every value of kind runs the same casts and the same listener call, passing the message's
	 * pairingType. A field of the wrong type throws ClassCastException before the listener is
	 * reached.
	 */
	override fun call(listener: PairingRequestSenderListener) {
		when (kind) {
			0 -> {
				val sender = owner as PairingRequestSender
				val message = subject as CommonMessages.RequestPairingResponseMessage
				val device = target as PairingDevice
				// A null extra is accepted here, so a response with no promotion still reaches the
				// listener.
				val promotion = extra as Promotion?
				listener.onPairingResponse(sender, message.pairingType, device, promotion)
			}
			1 -> {
				val sender = owner as PairingRequestSender
				val message = subject as CommonMessages.RequestPairingResponseMessage
				val device = target as PairingDevice
				val promotion = extra as Promotion?
				listener.onPairingResponse(sender, message.pairingType, device, promotion)
			}
			else -> {
				val sender = owner as PairingRequestSender
				val message = subject as CommonMessages.RequestPairingResponseMessage
				val device = target as PairingDevice
				val promotion = extra as Promotion?
				listener.onPairingResponse(sender, message.pairingType, device, promotion)
			}
		}
	}

	/**
	 * The fragment's cameraManager must be non-null, or the !! throws NullPointerException before
	 * any camera work.
	 */
	override fun onCameraInfoFetched(list: ArrayList<*>) {
		val fragment = owner as BabyStationFragment
		val stationCameraManager: StationCameraManager = subject as BabyStationCameraManager
		val exposureCallback = target as SimpleCallback
		val startCameraCallback = extra as BoolCallback
		val cameraManager: MyCameraManager = fragment.cameraManager!!
		// With no camera ids, the fetched list is dropped and only an exception is recorded;
		// neither setCameraInfo nor startCamera runs, so this method never calls either callback.
		if (cameraManager.cameraIds.isEmpty()) {
			CrashlyticsLogger.recordException(IllegalStateException("No available camera ids"))
		} else {
			val availableCameraManager: MyCameraManager = fragment.cameraManager!!
			// Only the first id is used: with ids ["0", "1"], camera "0" gets the list and is
			// started.
			val cameraId = availableCameraManager.cameraIds.first()
			stationCameraManager.setCameraInfo(cameraId, list)
			fragment.startCamera(cameraId, exposureCallback, startCameraCallback)
		}
	}
}
