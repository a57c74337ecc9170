package tasks;

import com.eldalix.ttm.backend.common.core.files.FileManager;

/**
 * The FileManager's start-up clean-up, run on its own thread: files older than one day go.
 */
public final class FileManagerStartupTask implements Runnable {
    public final FileManager fileManager;

    public FileManagerStartupTask(FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @Override
    public void run() {
        fileManager.deleteOldFiles(System.currentTimeMillis() - 86400000L);
    }
}
