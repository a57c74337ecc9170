/*
 * Holds the downloaded file passed to a share callback on success.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import java.io.File;

public class ShareFile {
    public File file;

    public ShareFile(File file) {
        this.file = file;
    }

}
