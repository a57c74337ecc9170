package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import com.google.common.io.Files;
import com.eldalix.ttm.backend.common.core.files.FileManager;

import java.io.File;
import java.io.InputStream;

public class LullabiesUtils {

    /**
     * Files are keyed by the lullaby file name in the "lullabies" directory. writeAudioFile and
     * deleteAudioFile use the same key.
     */
    public static File getAudioFile(Lullaby lullaby) {
        String identifier = lullaby.getFileName();
        FileManager fileManager = FileManager.getInstance();
        return fileManager.getFile(identifier, "lullabies");
    }

    /**
     * Opens the lullaby's bundled audio by its asset path.
     * @return {@code null} or valid {@link InputStream}.
     */
    public static InputStream openAudioStream(Lullaby lullaby) {
        // With no asset path there is nothing to open, and null is returned.
        String url = lullaby.getAssetPath();
        InputStream in;
        if (url != null) {
            in = FileManager.getInstance().filesystem.openStream("ogg", url);
        } else {
            in = null;
        }
        return in;
    }

    public static void writeAudioFile(Lullaby lullaby, byte[] data) throws Exception {
        String identifier = lullaby.getFileName();

        File file = FileManager.getInstance().getFile(identifier, "lullabies");
        Files.asByteSink(file).write(data);
    }

    public static void deleteAudioFile(Lullaby lullaby) {
        String identifier = lullaby.getFileName();
        FileManager fileManager = FileManager.getInstance();
        fileManager.deleteFile(identifier, "lullabies");
    }

}
