/*
 * Checked exception carrying one of a fixed set of download failure reasons; the reason is exposed
 * only through toString, which renders it as DownloadTaskException{error=NAME}.
 */
package com.eldalix.ttm.backend.common.core.network.http;

import com.google.j2objc.annotations.ObjectiveCName;

public class DownloadTaskException extends Exception {

    public enum Errors {
        NO_CONNECTION_ERROR,
        SERVER_ERROR,
        FILE_NOT_FOUND,
        URLSIGNING_SERVICE_FAILED,
        CANCELLED
    }

    @ObjectiveCName("initWithError:")
    public DownloadTaskException(Errors error) {
        this.error = error;
    }

    private final Errors error;

    @Override
    public String toString() {
        return "DownloadTaskException{" +
                "error=" + error +
                '}';
    }
}
