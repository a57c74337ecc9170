/*
 * Keeps a station's cameras grouped by facing, along with the selected camera id and a camera
 * count, and answers lookups and camera-switch requests over them. setCameras replaces all of this
 * state at once, and lookups find nothing before it runs. getNextCameraId also needs selectedId to
 * name a stored camera. camerasFor hands out the stored per-facing lists themselves, so sorting in
 * bestCamera reorders the lists the map holds.
 */
package com.eldalix.ttm.backend.common.tasks.stations.sender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * stores cameras received from station, and updates assigned cameraId.
 */
public abstract class StationCameraManager
{
	/**
	 * Number of cameras passed to the last setCameras call, with duplicates included.
	 */
	public int count;

	@Nullable
	public String selectedId = null;

	public final Map<CameraFacing, List<Camera>> camerasByFacing = new HashMap<>();

	@Nonnull
	public List<CameraFacing> getAvailableFacings()
	{
		// HashMap key order is unspecified, so the facings are sorted by enum ordinal, giving
		// FRONT, BACK, EXTERNAL for whichever of them are present.
		List<CameraFacing> facings = new ArrayList<>();
		Collections.addAll(facings, camerasByFacing.keySet().toArray(new CameraFacing[0]));
		Collections.sort(facings, Comparator.comparingInt(Enum::ordinal));
		return facings;
	}

	@Nonnull
	public Camera findCamera(@Nonnull String cameraId)
	{
		// Searches every facing list in turn; an id that matches no camera throws
		// IllegalArgumentException instead of returning null.
		for (CameraFacing facing : camerasByFacing.keySet())
		{
			List<Camera> cameras = camerasFor(facing);
			for (Camera cam : cameras)
			{
				if (cam.id.equals(cameraId))
				{
					return cam;
				}
			}
		}
		throw new IllegalArgumentException("Couldn't find specified cameraId.");
	}

	/**
	 * Like findCamera, but an unknown id is a checked failure the caller must handle.
	 */
	@Nonnull
	public Camera getCamera(@Nonnull String cameraId) throws CameraIdNotFoundException
	{
		try
		{
			return findCamera(cameraId);
		}
		catch (IllegalArgumentException e)
		{
			throw new CameraIdNotFoundException(cameraId);
		}
	}

	public static class CameraIdNotFoundException extends Exception
	{
		public CameraIdNotFoundException(String cameraId)
		{
			super("Couldn't find camera " + cameraId);
		}
	}

	@Nonnull
	public List<Camera> camerasFor(@Nullable CameraFacing desiredFacing)
	{
		// A facing with no cameras, or a null facing, yields a new empty list that is not stored
		// in the map.
		List<Camera> cams = camerasByFacing.get(desiredFacing);
		return cams !=null ? cams : new ArrayList<>();
	}

	@Nullable
	public Camera bestCamera(CameraFacing desiredFacing)
	{
		List<Camera> cams = camerasFor(desiredFacing);
		// Orders by distance from zoom 1: with zooms 0.5, 1.0 and 2.0 the distances are 0.5, 0 and
		// 1, so the 1.0 camera comes first.
		Collections.sort(cams, Comparator.comparingDouble(camera -> Math.abs(camera.zoomLevel - 1f)));
		return cams.size() > 0 ? cams.get(0) : null;
	}

	/**
	 * return the next camera id.
	 * Without crossing facings, the next sibling camera of the same facing is returned (cycling).
	 * Otherwise the next external camera, or a camera of another available facing.
	 */
	@Nonnull
	public String getNextCameraId(boolean crossFacing)
	{
		Camera current;
		if (this.selectedId != null)
		{
			current = findCamera(this.selectedId);
		}
		else
		{
			current = null;
		}

		// A null selectedId makes this throw NullPointerException, while an id that is not stored
		// makes findCamera throw first.
		Objects.requireNonNull(current);
		if (!crossFacing)
		{
			List<Camera> cams = camerasFor(current.facing);
			int index = cams.indexOf(current);
			// Wraps around to the first camera: with three cameras, index 2 goes to 0.
			index = (index != cams.size() - 1 ? index + 1 : 0);
			return cams.get(index).id;
		}

		// Steps through the external cameras in order; from the last one, control falls through to
		// choosing another facing.
		if (current.facing == CameraFacing.EXTERNAL)
		{
			List<Camera> cams = camerasFor(CameraFacing.EXTERNAL);
			int index = cams.indexOf(current);
			if (index < cams.size() - 1)
			{
				return cams.get(index + 1).id;
			}
		}

		// different facing
		CameraFacing preferredFacing;
		Set<CameraFacing> available = camerasByFacing.keySet();
		// Missing breaks let each case run into the next: FRONT tries BACK, then EXTERNAL, then
		// FRONT; BACK tries EXTERNAL, then FRONT; EXTERNAL tries FRONT. If none of these is
		// present, the current facing is kept.
		switch (current.facing)
		{
			case FRONT:
				preferredFacing = CameraFacing.BACK;
				if (available.contains(preferredFacing))
				{
					break;
				}
			case BACK:
				preferredFacing = CameraFacing.EXTERNAL;
				if (available.contains(preferredFacing))
				{
					break;
				}
			case EXTERNAL:
				preferredFacing = CameraFacing.FRONT;
				if (!available.contains(preferredFacing))
				{
					preferredFacing = current.facing;
				}
				break;
			default:
				preferredFacing = current.facing;
				break;
		}

		// An external target starts at its first camera rather than at the one nearest zoom 1.
		if (preferredFacing == CameraFacing.EXTERNAL)
		{
			return camerasFor(preferredFacing).get(0).id;
		}

		Camera bestCamera = bestCamera(preferredFacing);
		if (bestCamera != null)
		{
			return bestCamera.id;
		}

		return camerasFor(preferredFacing).get(0).id;
	}

	public void setCameras(@Nullable String selectedId, @Nonnull List<Camera> cameras)
	{
		camerasByFacing.clear();
		for (Camera c : cameras)
		{
			if (!camerasByFacing.containsKey(c.facing))
			{
				camerasByFacing.put(c.facing, new ArrayList<>());
			}
			List<Camera> camsForSide = camerasByFacing.get(c.facing);
			camsForSide.add(c);

			// Re-sorting after each add keeps every facing list ordered by zoom level.
			Collections.sort(camsForSide, Comparator.comparingDouble(camera -> camera.zoomLevel));
		}
		this.count = cameras.size();
		this.selectedId = selectedId;
	}

	public ArrayList<CameraFacing> getCameraFacings()
	{
		return new ArrayList<>(getAvailableFacings());
	}

	public List<Camera> getCameras(@Nullable CameraFacing facing)
	{
		return camerasFor(facing);
	}
}
