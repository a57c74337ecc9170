/*
 * Downloads one URL into a file over OkHttp and reports progress, completion or failure to a
 * DownloadTaskPlatformOutbound. download() stores the request, the target file and the outbound,
 * and registers a progress listener keyed by the URL string. start() then enqueues the call. Its
 * callback either writes the whole body into the file, or deletes the file and reports an error.
 * cancel() sets a flag that makes callbacks for the current call return without reporting, and
 * dispose() also clears the outbound.
 */
package com.eldalix.android.ttmonitor.platform.platform_classes.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskException
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformInbound
import com.eldalix.ttm.backend.common.core.network.http.DownloadTaskPlatformOutbound
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

/**
 * Runs one download per download(); start() before download() throws. Results arrive on OkHttp
 * callback threads through outbound, which release() detaches.
 */
class AndroidDownloadTask : DownloadTaskPlatformInbound {
    private var request: Request? = null
    private var destinationFile: File? = null
    private var outbound: DownloadTaskPlatformOutbound? = null
    /**
     * Volatile because cancel() runs on the caller's thread, while the OkHttp callbacks read these
     * fields on their own threads.
     */
    @Volatile
    private var call: Call? = null
    @Volatile
    private var cancelled = false
    /**
     * The URL string whose progress listener is already registered, so repeated download() calls
     * for the same URL add no second listener.
     */
    private var progressListenerUrl: String? = null

    // Sledovani progresu downloadu
    private val client =
        ProgressManager.getInstance().with(OkHttpSingleton.client.newBuilder()).build()

    /**
     * Only records what start() needs; nothing is fetched here.
     */
    override fun download(
        sourceUrl: URL,
        destinationFilePath: File,
        outbound: DownloadTaskPlatformOutbound
    ) {
        request =
            Request.Builder()
                .url(sourceUrl)
                .build()
        destinationFile = destinationFilePath
        this.outbound = outbound
        // The fields above are updated even when this returns early. A repeat call for the same
        // URL still swaps the file and outbound, and the existing listener reads outbound through
        // the task, so it reports to the new one.
        if (sourceUrl.toString() == progressListenerUrl) return
        progressListenerUrl = sourceUrl.toString()
        ProgressManager.getInstance().addResponseListener(
            sourceUrl.toString(),
            object : ProgressListener {
                override fun onProgress(progressInfo: ProgressInfo?) {
                    progressInfo ?: return
                    val progress = progressInfo.currentbytes
                    val total = progressInfo.contentLength

                    // Reports bytes read so far against the content length; it goes nowhere once
                    // dispose() has cleared outbound.
                    this@AndroidDownloadTask.outbound?.onProgress(progress, total)
                }

                override fun onError(id: Long, e: Exception?) {
                    // Nastalo nejake error pri sledovani progressu
                    e!!.localizedMessage
                }
            }
        )
    }

    override fun cancel() {
        cancelled = true
        call?.cancel()
    }

    override fun dispose() {
        cancel()
        // Cleared after cancel(), so progress that still arrives has no outbound to report to.
        outbound = null
    }

    override fun start() {
        request ?: throw IllegalStateException("Not initialized yet, must call initialize before start().")
        destinationFile ?: throw IllegalStateException("Not initialized yet, must call initialize before start().")
        outbound ?: throw IllegalStateException("Not initialized yet, must call initialize before start().")

        val usedRequest = request!!

        val call = client.newCall(usedRequest)
        this.call = call
        // Reset once the new call exists, so an earlier cancel() does not silence this run.
        cancelled = false

        FirebasePerfOkHttpClient.enqueue(
            call,
            object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // A cancelled task closes the response and reports nothing.
                    if (cancelled || call.isCanceled()) {
                        response.close()
                        return
                    }

                    // Any status outside 200–299 counts as a server error.
                    if (!response.isSuccessful) {
                        notifyFailure(DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR))
                        response.close()
                        return
                    }

                    try {
                        // The whole body is read into memory and written in one go, and it
                        // replaces any existing file content.
                        FileOutputStream(destinationFile).use { outputStream ->
                            outputStream.write(response.body?.bytes())
                        }
                    } catch (e: IOException) {
                        // Any IOException while reading or writing is reported as FILE_NOT_FOUND,
                        // and notifyFailure removes the partly written file. The finally block
                        // still closes the response before this return takes effect.
                        notifyFailure(DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND))
                        return
                    } finally {
                        response.close()
                    }

                    // Reached only after the file was written and the response was closed.
                    outbound?.onComplete()
                }

                override fun onFailure(call: Call, e: IOException) {
                    // Failures caused by cancel() are silent; all others are reported as no
                    // connection.
                    if (!cancelled && !call.isCanceled()) {
                        notifyFailure(DownloadTaskException(DownloadTaskException.Errors.NO_CONNECTION_ERROR))
                    }
                }
            }
        )
    }

    /**
     * Deletes whatever exists at the destination before reporting, so a failed download leaves no
     * file behind, including one that existed before start().
     */
    private fun notifyFailure(
        e: DownloadTaskException,
    ) {
        val destinationFile = destinationFile
        if (destinationFile != null) {
            if (destinationFile.exists()) {
                destinationFile.delete()
            }
        }

        outbound?.onError(e)
    }
}
