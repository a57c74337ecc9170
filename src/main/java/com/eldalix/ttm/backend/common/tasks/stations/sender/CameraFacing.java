/*
 * Camera directions; their declaration order decides how available facings are sorted.
 */
package com.eldalix.ttm.backend.common.tasks.stations.sender;

public enum CameraFacing
{
	FRONT,


	BACK,


	EXTERNAL,
}
