/*
 * Connects an activity log file's upload to a websocket media upload. The constructor builds an
 * ActivityLogMediaUpload for the file's key and media type. Its listener relays upload events to
 * the outbound receiver: start becomes onPrepared, abort becomes onFileDeleted, progress becomes
 * onMp3Uploaded with the URL, and an error becomes onProcessingTerminated. setOutbound stores that
 * receiver and opens the socket. After that, processChunk sends each chunk as a protobuf data
 * message and onProcessingComplete sends a finish message. cancel drops the connection, and
 * release frees the upload.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaUpload;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsClient;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbUpload;

public class WebSocketsUploadProcessor implements AbstractActivityLogFile.UploadDataProcessorInbound, ManualRelease {

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(WebSocketsUploadProcessor.class, logLevel.level);

    public final ActivityLogMediaUpload mediaUpload;
    /**
     * Set by setOutbound. The listener callbacks read this field at the moment they fire, so it
     * must be set before the socket produces any upload event.
     */
    public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

    public WebSocketsUploadProcessor(AbstractActivityLogFile file) {

        mediaUpload = new ActivityLogMediaUpload(
            file.fileKey,
            file.mediaType,
            true,
            new ActivityLogMediaUpload.Listener() {
                @Override
                public void onStarted() {
                    outbound.onPrepared();
                }

                @Override
                public void onAborted() {
                    if (logLevel.isVerbose()) {
                        logger.info("File did upload " + file.fileKey);
                    }

                    outbound.onFileDeleted();
                }

                @Override
                public void onProgress(@Nullable String url) {
                    if (logLevel.isVerbose()) {
                        logger.info("Sample file did upload " + file.fileKey);
                    }

                    outbound.onMp3Uploaded(url);
                }

                @Override
                public void onError(Exception e) {
                    // The receiver is told of the failure even when e is null; only the log line
                    // is skipped then.
                    outbound.onProcessingTerminated(e);

                    if (e != null) {
                        logger.severe("Error with upload: " + e + ", fileName " + file.fileKey);
                    }
                }

            }
        );
        
    }

    @Override
    public void cancel() {
        if (logLevel.isVerbose()) {
            logger.info("Cancel uploader " + mediaUpload.mediaName);
        }

        // cancel only disconnects the socket client and does not release the upload; that is left
        // to release.
        WebSocketsClient client = mediaUpload.socketClient;
        if (WebSocketsClient.logLevel.isVerbose()) {
            WebSocketsClient.logger.fine("WS disconnect");
        }
        client.connectionHandler.disconnect();
    }

    @Override
    public void setOutbound(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
        // The receiver is stored before connecting, so callbacks triggered by the connection
        // already find it.
        this.outbound = outbound;

        ActivityLogMediaUpload.logger.info("Prepare for file: " + mediaUpload.mediaName);

        WebSocketsClient client = mediaUpload.socketClient;
        if (WebSocketsClient.logLevel.isVerbose()) {
            WebSocketsClient.logger.info("WebSockets connect " + client.url);
        }
        Preconditions.q(client.socket.getListener() != null, "No WebsocketListener - has to be set before connect!");
        Preconditions.q(!client.connected, "Already connected, should not happen");
        client.connectionHandler.connect();
    }

    @Override
    public void release() {
        mediaUpload.release();
    }

    @Override
    public void processChunk(byte[] data) {
        Preconditions.p(mediaUpload.prepared);
        // uploadedSize counts every chunk, including one that is not sent because prepared is
        // false.
        mediaUpload.uploadedSize += data.length;

        if (mediaUpload.prepared) {
            // Wrap the chunk into a data message and send it over the socket
            PbUpload.DataMessage.Builder dataMessage = PbUpload.DataMessage.newBuilder()
                    .setData(ByteString.copyFrom(data, 0, data.length));
            PbUpload.Message message = PbUpload.Message.newBuilder()
                    .setData(dataMessage)
                    .build();
            // Each chunk goes out as its own Message with only the data field set.
            // ByteString.copyFrom copies the bytes, so the caller may reuse the array once this
            // returns.
            mediaUpload.socketClient.send(message.toByteArray());
        }

        // The semaphore is released after every chunk, whether or not the chunk was sent.
        outbound.onReleaseSemaphore();
    }

    @Override
    public void onProcessingComplete() {
        // Marks the end of the data with a Message holding an empty FinishUploadMessage; nothing
        // here waits for a reply or closes the socket.
        PbUpload.Message message = PbUpload.Message.newBuilder()
                .setFinishUpload(PbUpload.FinishUploadMessage.newBuilder())
                .build();
        mediaUpload.socketClient.send(message.toByteArray());
    }
}
