package com.eldalix.ttm.backend.app.tasks.stations.camera;

/**
 * Declaration order sets the order returned by getAvailableFacings, so reordering the constants
 * changes that list.
 */
public enum CameraFacing
{
	FRONT,


	BACK,


	EXTERNAL,
}
