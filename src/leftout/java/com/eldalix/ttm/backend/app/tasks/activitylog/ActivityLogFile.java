/*
 * Represents an activity-log file name of the form userId_deviceId_startDate_uuid, with an
 * optional extension after a dot. One constructor builds a new name with a random uuid, the other
 * parses an existing name. toFileName joins the parts back together, and isOwnedBy compares the
 * stored userId.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import javax.annotation.Nonnull;

public class ActivityLogFile {

	public static class ActivityLogFileParseExeption extends Exception {
	}

	public final String uuid;
	public final String startDate;
	public final String deviceId;
	public final String userId;
	public final String extension;

	public ActivityLogFile(String userId, String deviceId, String startDate, String extension) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.startDate = startDate;
		uuid = UUIDUtils.randomUuid();
		this.extension = extension;
	}

	public ActivityLogFile(String filename) throws ActivityLogFileParseExeption {
		if (filename == null) {
			throw new ActivityLogFileParseExeption();
		}
		// Only the text before the first dot is used as the name, and only the segment after that
		// dot as the extension. For example, u_d_s_x.opus.bak gives the extension opus and drops
		// bak.
		String[] fileParts = filename.split("\\.");
		filename = fileParts[0];

		if (fileParts.length > 1) {
			extension = fileParts[1];
		} else {
			extension = null;
		}

		String[] parts = filename.split("_");

		// Exactly four parts are required, so an underscore inside any field makes the name
		// unparseable. For example, a_b_c has three parts and throws.
		if (parts.length != 4) {
			throw new ActivityLogFileParseExeption();
		}

		userId = parts[0];
		deviceId = parts[1];
		startDate = parts[2];
		uuid = parts[3];
	}

	public boolean isOwnedBy(@Nonnull String userId) {
		return userId.equals(this.userId);
	}

	/**
	 * A parsed name comes back only up to its first extension. For example, a_b_c_d.x.y returns as
	 * a_b_c_d.x, and a name without an extension returns with no dot.
	 */
	public String toFileName() {
		String fn = userId + "_" + deviceId + "_" + startDate + "_" + uuid;
		return this.extension != null ? fn + "." + this.extension : fn;
	}
}
