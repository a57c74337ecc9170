package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.core.files.FileManager;

import java.io.File;
import java.io.InputStream;

public class LullabiesUtils {

    /**
     * Files are keyed by the lullaby identifier in the "lullabies" directory. writeAudioFile and
     * deleteAudioFile use the same key.
     */
    public static File getAudioFile(Lullaby lullaby) {
        String identifier = lullaby.getIdentifier();
        FileManager fileManager = FileManager.getInstance();
        return fileManager.getFile(identifier, "lullabies");
    }

    /**
     * Opens the lullaby's audio by its URL.
     * @return {@code null} or valid {@link InputStream}.
     */
    public static InputStream openAudioStream(Lullaby lullaby) {
        // With no URL there is nothing to open, and null is returned.
        String url = lullaby.getUrl();
        InputStream in;
        if (url != null) {
            in = FileManager.getInstance().fileSystem.openStream(url, "ogg");
        } else {
            in = null;
        }
        return in;
    }

    public static void writeAudioFile(Lullaby lullaby, byte[] data) throws Exception {
        String identifier = lullaby.getIdentifier();

        File file = FileManager.getInstance().getFile(identifier, "lullabies");
        Files.asByteSink(file).write(data);
    }

    public static void deleteAudioFile(Lullaby lullaby) {
        String identifier = lullaby.getIdentifier();
        FileManager fileManager = FileManager.getInstance();
        fileManager.deleteFile(identifier, "lullabies");
    }

}
