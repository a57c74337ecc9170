// Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry serves; written from the app's calls.
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

/** Told how far a response body registered for a URL has been read. */
public interface ProgressListener {
    void onProgress(ProgressInfo progressInfo);

    void onError(long id, Exception e);
}
