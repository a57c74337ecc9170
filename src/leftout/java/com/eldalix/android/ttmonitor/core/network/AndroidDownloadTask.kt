/*
 * Downloads one URL into a file using OkHttp, and forwards progress, completion and errors to a
 * backend outbound. Call initialize first to store the request, destination and outbound. start
 * then enqueues the call asynchronously, and the callbacks write the whole body to the file or
 * report a typed DownloadTaskException. ProgressManager wraps the client so that responses for a
 * registered URL report progress. cancel and dispose set a shared flag that the callbacks check,
 * so canceled calls end silently.
 */
package com.eldalix.android.ttmonitor.core.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformInbound
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformOutbound
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class AndroidDownloadTask : DownloadTaskPlatformInbound {

    /**
     * OkHttpClient to make the request
     */
    private val client: OkHttpClient

    /**
     * These three fields are set by initialize and checked by start. start throws if any of them
     * is still null.
     */
    private var request: Request? = null
    private var destinationFile: File? = null
    private var outbound: DownloadTaskPlatformOutbound? = null
    /**
     * Marked volatile because cancel or dispose may run on a different thread from start.
     */
    @Volatile
    private var call: Call? = null
    /**
     * Read from OkHttp's callback threads, which is why it is volatile.
     */
    @Volatile
    private var canceled: Boolean = false
    /**
     * Holds the last URL that had a progress listener registered. Re-initializing with that same
     * URL registers no second listener.
     */
    private var progressListenerUrl: String? = null

    init {
        // "Progress Manager" is used to know the progress
        val manager = ProgressManager.getInstance()
        // Builds on the shared client's builder, so it keeps that configuration and gains
        // ProgressManager's progress reporting.
        client = manager.with(
            OkHttpSingleton.client.newBuilder()
        ).build()
    }

    override fun initialize(sourceUrl: URL, destinationFilePath: File, outbound: DownloadTaskPlatformOutbound) {
        val request = Request.Builder()
            .url(sourceUrl.toString().toHttpUrl())
            .build()

        this.request = request
        this.destinationFile = destinationFilePath
        this.outbound = outbound

        // If the URL matches the stored one, the method returns here and the listener registered
        // earlier keeps reporting.
        if (sourceUrl.toString() == progressListenerUrl) return
        progressListenerUrl = sourceUrl.toString()
        val manager = ProgressManager.getInstance()
        manager.addResponseListener(
            sourceUrl.toString(),
            object : ProgressListener {
                override fun onError(id: Long, e: Exception?) {
                    e!!.localizedMessage
                }

                override fun onProgress(info: ProgressInfo?) {
                    info ?: return
                    // Reads the field at callback time, so progress stops reaching the outbound
                    // once dispose has cleared it.
                    this@AndroidDownloadTask.outbound?.onProgress(info.c, info.d)
                }
            }
        )
    }

    /**
     * The flag is set before the call is canceled, so any response or failure arriving afterwards
     * is ignored.
     */
    override fun cancel() {
        canceled = true
        call?.cancel()
    }

    /**
     * Behaves like cancel, and also drops the outbound so that no later callback can notify it.
     */
    override fun dispose() {
        canceled = true
        call?.cancel()
        outbound = null
    }

    override fun start() {
        val request = this.request
        val destinationFilePath = this.destinationFile
        val outbound = this.outbound
        if (request == null || destinationFilePath == null || outbound == null) {
            throw IllegalStateException("Not initialized yet, must call initialize before start().")
        }

        val call = client.newCall(request)
        this.call = call

        // Clearing the flag lets a task that was canceled earlier be started again.
        canceled = false
        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // A canceled download is closed without notifying the outbound.
                if (canceled || call.isCanceled()) {
                    response.close()
                    return
                }

                // A non-2xx status closes the response and reports SERVER_ERROR, which also
                // deletes any existing destination file.
                if (!response.isSuccessful) {
                    response.close()
                    return failDownload(DownloadTaskException(DownloadTaskException.Errors.SERVER_ERROR))
                }
                try {
                    // The body is read fully into memory and written in one go. Any IOException
                    // here is reported as FILE_NOT_FOUND.
                    FileOutputStream(destinationFile).use { fileWriter ->
                        fileWriter.write(response.body?.bytes())
                    }
                    response.body?.close()
                } catch (e : IOException) {
                    response.close()
                    return failDownload(DownloadTaskException(DownloadTaskException.Errors.FILE_NOT_FOUND))
                }
                // This reads the field, so completion is not reported after dispose.
                this@AndroidDownloadTask.outbound?.onComplete()
            }

            override fun onFailure(call: Call, e: IOException) {
                // Failures after a cancel stay silent. Any other failure counts as
                // NO_CONNECTION_ERROR.
                if (!canceled && !call.isCanceled()) {
                    failDownload(DownloadTaskException(DownloadTaskException.Errors.NO_CONNECTION_ERROR))
                }
            }
        })
    }

    /**
     * Removes the destination file if it exists, then hands the error to the outbound if one is
     * still set.
     */
    private fun failDownload(e: DownloadTaskException) {
        if (this.destinationFile != null && this.destinationFile?.exists() == true) {
            this.destinationFile?.delete()
        }
        this.outbound?.onError(e)
    }
}
