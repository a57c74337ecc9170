package com.eldalix.ttm.backend.common.tasks.stations.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import pb.PbComm;

/** The sender's cameras by facing, and which camera "next camera" picks within and across facings. */
public class StationCameraManagerTest {

    private static Camera camera(String id, CameraFacing facing, float zoom) {
        return new Camera(id, id, facing, zoom, false, false);
    }

    private final StationCameraManager manager = new StationCameraManager() { };

    @Test
    public void nextCameraCyclesWithinAFacingAndCrossesFacingsInOrder() {
        manager.setCameras("back-wide", List.of(
                camera("ext-2", CameraFacing.EXTERNAL, 1f),
                camera("back-tele", CameraFacing.BACK, 2f),
                camera("back-wide", CameraFacing.BACK, 0.5f),
                camera("ext-1", CameraFacing.EXTERNAL, 1f),
                camera("back-main", CameraFacing.BACK, 1f),
                camera("front", CameraFacing.FRONT, 1f)));

        assertEquals(6, manager.count);
        assertEquals(List.of(CameraFacing.FRONT, CameraFacing.BACK, CameraFacing.EXTERNAL), manager.getAvailableFacings());
        // Within a facing the cameras go by zoom level and wrap around.
        assertEquals("back-main", manager.getNextCameraId(false));
        manager.selectedId = "back-tele";
        assertEquals("back-wide", manager.getNextCameraId(false));

        // BACK moves on to the first external camera, externals are walked in list order,
        // the last one goes on to FRONT, and FRONT to the BACK camera nearest to 1x zoom.
        assertEquals("ext-2", manager.getNextCameraId(true));
        manager.selectedId = "ext-2";
        assertEquals("ext-1", manager.getNextCameraId(true));
        manager.selectedId = "ext-1";
        assertEquals("front", manager.getNextCameraId(true));
        manager.selectedId = "front";
        assertEquals("back-main", manager.getNextCameraId(true));
        assertTrue(manager.camerasFor(null).isEmpty());
    }

    @Test
    public void cameraInfoFromTheWireKeepsItsFacing() {
        PbComm.CameraInfo.Builder info = PbComm.CameraInfo.newBuilder()
                .setCameraId("1").setName("Front").setZoomLevel(1f).setFlashlightAvailable(true);
        Camera front = new Camera(info.setFacing(PbComm.CameraFacing.FRONT).build());
        assertEquals(CameraFacing.FRONT, front.facing);
        assertTrue(front.flashlightAvailable);
        assertEquals(CameraFacing.EXTERNAL, new Camera(info.setFacing(PbComm.CameraFacing.EXTERNAL).build()).facing);
        assertEquals(CameraFacing.BACK, new Camera(info.setFacing(PbComm.CameraFacing.BACK).build()).facing);
    }
}
