/*
 * Receives a downloaded file's bytes on success, or a failure signal without details.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi.callbacks;

public interface IParseFileDownloadCallback {
    void onSuccess(byte[] file);
    void onFailure();
}
