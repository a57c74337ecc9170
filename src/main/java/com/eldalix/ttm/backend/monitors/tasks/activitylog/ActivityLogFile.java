/*
 * Models an activity log file name made of user, device, session and unique ids joined by
 * underscores, with an optional extension after a dot. One constructor builds a new name with a
 * fresh random unique id. The other parses an existing name and throws
 * ActivityLogFileParseExeption if it doesn't fit. toFileName turns either form back into a string.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.eldalix.ttm.backend.common.core.utils.UUIDUtils;

public class ActivityLogFile {

    public final String userId;
    public final String deviceId;
    public final String sessionId;
    public final String uniqueId;
    public final String fileExtension;

    public ActivityLogFile(String userId, String deviceId, String sessionId, String fileExtension) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.uniqueId = UUIDUtils.randomUuid();
        this.fileExtension = fileExtension;
    }

    public final String toFileName() {
        // Example: user u1, device d1, session s1, unique id x and extension ogg give
        // u1_d1_s1_x.ogg; with a null extension the dot is left out too.
        StringBuilder builder = new StringBuilder().append(userId).append("_").append(deviceId).append("_").append(sessionId).append("_").append(uniqueId);
        if (fileExtension != null) {
            builder.append(".").append(fileExtension);
        }
        return builder.toString();
    }

    public ActivityLogFile(String fileName) throws ActivityLogFileParseExeption {
        if (fileName == null)
            throw new ActivityLogFileParseExeption();

        // Only the text before the first dot and the piece right after it are kept, so a.b.c
        // yields extension b and drops c; a name with no dot gets a null extension.
        String[] fileParts = fileName.split("\\.");
        String realName = fileParts[0];
        if (fileParts.length > 1) {
            fileExtension = fileParts[1];
        } else {
            fileExtension = null;
        }
        String[] parts = realName.split("_");
        // Exactly four underscore-separated parts are required, so an id that contains an
        // underscore, or a missing id, makes the name unparseable.
        if (parts.length != 4)
            throw new ActivityLogFileParseExeption();

        userId = parts[0];
        deviceId = parts[1];
        sessionId = parts[2];
        uniqueId = parts[3];
    }

    public static class ActivityLogFileParseExeption extends Exception {

    }
}
