// Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry serves; written from the app's calls.
package me.jessyan.progressmanager.body;

/** Bytes read so far and the body's length (-1 when the server names none). */
public class ProgressInfo {
    private final long id;
    private long currentbytes;
    private long contentLength;

    public ProgressInfo(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getCurrentbytes() {
        return currentbytes;
    }

    public void setCurrentbytes(long currentbytes) {
        this.currentbytes = currentbytes;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
