/*
 * Platform side of a download: DownloadTask calls download to hand over URL, file and callbacks,
 * then start, cancel or dispose.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

import java.io.File;
import java.net.URL;

public interface DownloadTaskPlatformInbound {

    @ObjectiveCName("downloadFromUrl:filePath:callback:")
    void download(final URL url, File targetFile, DownloadTaskPlatformOutbound callbacks);

    void start();

    void cancel();

    void dispose();

}
