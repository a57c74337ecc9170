/*
 * Describes one camera of a station. Its id, facing, zoom and flashlight abilities are fixed at
 * construction, while the capture limits stay mutable. One constructor takes raw values and leaves
 * the limits at 0 and false; the other copies every field from a received CameraInfo message.
 */
package com.eldalix.ttm.backend.common.tasks.stations.sender;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

import pb.PbComm;

public class Camera
{
	@Nonnull
	final public String id;
	@Nonnull
	final public String name;
	@Nonnull
	final public CameraFacing facing;
	/**
	 * StationCameraManager orders each facing's cameras by this value and prefers the camera whose
	 * zoom is closest to 1.
	 */
	final public float zoomLevel;
	final public boolean flashlightAvailable;
	final public boolean flashlightAdjustable;
	/**
	 * Capture limits and abilities the camera reported; 0 and false while unknown.
	 */
	public int maxHeight;
	public int maxWidth;
	public int maxLongEdge;
	public boolean focusSupported;
	public boolean nightVisionSupported;

	@ObjectiveCName("initWithId:name:facing:zoomLevel:flahslightAvailable:flashlightAdjustable:")
	public Camera(@Nonnull String id, @Nonnull String name, @Nonnull CameraFacing facing,
				  float zoomLevel,
				  boolean flashlightAvailable,
				  boolean flashlightAdjustable)
	{
		this.id = id;
		this.name = name;
		this.facing = facing;
		this.zoomLevel = zoomLevel;
		this.flashlightAvailable = flashlightAvailable;
		this.flashlightAdjustable = flashlightAdjustable;
	}

	public Camera(PbComm.CameraInfo cameraInfo)
	{
		this.id = cameraInfo.getCameraId();
		this.name = cameraInfo.getName();
		// Any facing other than FRONT or EXTERNAL, including BACK and unrecognised values, maps to
		// BACK, so the final facing field is assigned on every path.
		switch (cameraInfo.getFacing())
		{
			case FRONT:
				this.facing = CameraFacing.FRONT;
				break;
			case EXTERNAL:
				this.facing = CameraFacing.EXTERNAL;
				break;
			default:
				this.facing = CameraFacing.BACK;
		}
		this.zoomLevel = cameraInfo.getZoomLevel();
		this.flashlightAvailable = cameraInfo.getFlashlightAvailable();
		this.flashlightAdjustable = cameraInfo.getFlashlightAdjustable();
		this.maxHeight = cameraInfo.getMaxHeight();
		this.maxWidth = cameraInfo.getMaxWidth();
		this.maxLongEdge = cameraInfo.getMaxLongEdge();
		this.focusSupported = cameraInfo.getIsFocusSupported();
		this.nightVisionSupported = cameraInfo.getIsNightVisionSupported();
	}
}
