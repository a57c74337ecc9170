/*
 * Awake event model that can reach its recorded sound. It works out the sound's duration from
 * whichever length was recorded, and it copies the cached sound file into a sharing folder under a
 * time-based name.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.detail;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.core.files.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import pb.PbComm;

public class AwakeActivityLogEventModel extends GeneralActivityLogEventModel {

    public static final FileManager fileManager = FileManager.getInstance();

    public AwakeActivityLogEventModel(PbComm.ActivityLogEvent event) {
        super(event);
    }

    @Override
    public long getFileRelatedDuration() {
        // A recorded duration wins. Otherwise the length is read as samples at 48 kHz, so 96,000
        // becomes 2.0 s and then 2000 ms. With neither, the event's own duration is used.
        if (this.fileRelatedDuration != 0) {
            return this.fileRelatedDuration;
        } else if (this.fileRelatedLength != 0) {
            double sampleRate = 48000.0;
            double sec = fileRelatedLength / sampleRate;
            return (long) (sec * 1000.0);
        } else {
            return this.duration;
        }
    }

    public File createSharedFile(Date sessionDate) throws IOException {
        // The time in the name is sessionDate's milliseconds plus the event's start, formatted by
        // buildFileName with an ogg suffix.
        String sharedFileName = buildFileName(sessionDate.getTime(), "ogg");

        File cachedFile = this.getCacheFile();
        File sharedFile = fileManager.getFileForBase(sharedFileName, "activityLogSharingCache");

        File sharedFileFolder = sharedFile.getParentFile();
        if (!sharedFileFolder.exists()) {
            boolean result = sharedFileFolder.mkdirs();
            if (!result) {
                throw new IOException("Could not make sharing cache folder.");
            }
        }

        // Every file already in the sharing folder is deleted first, clearing earlier shares.
        for (File cleanMeFile : sharedFileFolder.listFiles()) {
            cleanMeFile.delete();
        }

        // createNewFile returns false when the file already exists, and that case is turned into
        // an IOException.
        boolean exists = sharedFile.createNewFile();
        if (!exists) {
            throw new IOException("Could not create shareable file.");
        }

        // Guava's Files.copy writes the cached sound into the new empty file and throws
        // IOException if the copy fails.
        Files.copy(cachedFile, sharedFile);

        return sharedFile;
    }

    /** The sound to share, named after the time it was heard. */
    public File getAudioFile(Date sessionDate) throws IOException {
        return createSharedFile(sessionDate);
    }

    public File getCacheFile() {
        return fileManager.getFileForBase(fileName, "activityLogCache");
    }

    /** getCacheFile under the name the newer player calls. */
    public File getFile() {
        return getCacheFile();
    }
}
