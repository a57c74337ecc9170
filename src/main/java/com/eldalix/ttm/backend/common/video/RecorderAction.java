package com.eldalix.ttm.backend.common.video;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * A recorder's step on its recording file, chosen by kind. Kind 2, once the platform has started
 * recording, opens the file for reading while it is written; closeInput and stop close and drop it.
 */
public class RecorderAction implements Consumer<File> {

    public final VideoRecorder recorder;
    public final int kind;

    public RecorderAction(VideoRecorder recorder, int kind) {
        this.recorder = recorder;
        this.kind = kind;
    }

    @Override
    public void accept(File file) {
        if (kind != 2) {
            recorder.inputStream.ifPresent(in -> {
                try {
                    in.close();
                } catch (IOException e) {
                    VideoRecorder.LOGGER.warning("Recording input not closed: " + e);
                }
            });
            recorder.inputStream = Optional.empty();
            return;
        }
        try {
            recorder.inputStream = Optional.of(new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            VideoRecorder.LOGGER.warning("Recording file not readable: " + e);
        }
    }
}
