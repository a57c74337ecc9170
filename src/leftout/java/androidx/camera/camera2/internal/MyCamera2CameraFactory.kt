/*
 * Supplies CameraX with cameras through the CameraFactory interface, using an id list built once
 * from the keys of MyCameraManager.availableCameras. The init block creates the camera manager,
 * coordinator, state registry and display info manager in dependency order, and every camera later
 * returned by getCamera shares them. Camera info is cached per id, so repeated getCamera calls for
 * one id reuse one info object while each call constructs a new Camera2CameraImpl.
 */
package androidx.camera.camera2.internal

import android.content.Context
import android.os.Handler
import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat
import androidx.camera.camera2.internal.compat.CameraManagerCompat
import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator
import androidx.camera.core.CameraUnavailableException
import androidx.camera.core.InitializationException
import androidx.camera.core.impl.CameraFactory
import androidx.camera.core.impl.CameraInternal
import androidx.camera.core.impl.CameraStateRegistry
import androidx.camera.core.impl.CameraThreadConfig
import com.eldalix.android.ttmonitor.platform.platform_classes.camera.MyCameraManager
import java.util.concurrent.Executor

class MyCamera2CameraFactory @Throws(InitializationException::class)constructor(context: Context, @JvmField val threadConfig: CameraThreadConfig) : CameraFactory {
    /**
     * Holds each base id once, in order of first appearance among the keys; getCamera accepts only
     * ids in this list.
     */
    @JvmField val availableCameraIds: ArrayList<String>
    @JvmField val cameraManagerCompat: CameraManagerCompat
    @JvmField val cameraInfoCache = HashMap<String, Camera2CameraInfoImpl>()
    @JvmField val cameraCoordinator: Camera2CameraCoordinator
    @JvmField val stateRegistry: CameraStateRegistry
    @JvmField val displayInfoManager: DisplayInfoManager

    override fun getAvailableCameraIds(): LinkedHashSet<String> {
        // Returns a fresh copy that keeps list order, so callers can change it without touching
        // availableCameraIds.
        return LinkedHashSet(availableCameraIds)
    }

    override fun getCameraManager(): CameraManagerCompat {
        return cameraManagerCompat
    }

    override fun getCameraCoordinator(): Camera2CameraCoordinator {
        return cameraCoordinator
    }

    @Throws(CameraUnavailableException::class)
    override fun getCamera(cameraId: String): CameraInternal {
        if (!availableCameraIds.contains(cameraId)) {
            throw IllegalArgumentException("The given camera id is not on the available camera id list.")
        }
        val cameraInfoImpl: Camera2CameraInfoImpl
        try {
            // The info is stored only after its constructor returns, so an id whose construction
            // fails is not cached and is tried again on the next call.
            cameraInfoImpl = cameraInfoCache[cameraId] ?: Camera2CameraInfoImpl(cameraId, cameraManagerCompat)
            .also{cameraInfo -> cameraInfoCache[cameraId] = cameraInfo}
        } catch (e: CameraAccessExceptionCompat) {
            throw CameraUnavailableExceptionHelper.createFrom(e)
        }
        val executor: Executor = threadConfig.cameraExecutor
        val schedulerHandler: Handler = threadConfig.schedulerHandler
        return Camera2CameraImpl(cameraManagerCompat, cameraId, cameraInfoImpl,
            cameraCoordinator, stateRegistry, executor, schedulerHandler, displayInfoManager)
    }

    init {
        cameraManagerCompat = CameraManagerCompat.from(context, threadConfig.schedulerHandler)
        cameraCoordinator = Camera2CameraCoordinator(cameraManagerCompat)
        stateRegistry = CameraStateRegistry(cameraCoordinator)
        displayInfoManager = DisplayInfoManager.getInstance(context)
        // This needs stateRegistry to exist, and the registry is built from the coordinator, so
        // these lines must keep this order.
        cameraCoordinator.a.add(stateRegistry)
        // Camera keys may carry a suffix after a dot; only the base id is exposed.
        val cameras = MyCameraManager.availableCameras.keys
        // Example: keys "0", "0.1" and "1" map to "0", "0", "1", and distinct() leaves ["0", "1"].
        val list = cameras.map { cameraId -> cameraId.split(".")[0] }
        availableCameraIds = ArrayList()
        availableCameraIds.addAll(list.distinct())
    }
}
