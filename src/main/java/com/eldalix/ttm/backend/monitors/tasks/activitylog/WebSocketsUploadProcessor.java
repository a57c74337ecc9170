package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsClient;
import com.eldalix.ttm.backend.monitors.tasks.activitylog.upload.ActivityLogMediaUpload;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbUpload;

/**
 * Streams an activity log file over a WebSocket. Each chunk is sent as a PbUpload DataMessage, and
 * finish sends a FinishUploadMessage. Upload events are passed on to outbound.
 */
public class WebSocketsUploadProcessor implements AbstractActivityLogFile.UploadDataProcessorInbound, ManualRelease {

  public static final LogLevel logLevel = LogLevel.DEFAULT;
  public static final Logger logger = TMLog.getLogger(
      WebSocketsUploadProcessor.class,
      logLevel.level
  );
  public final ActivityLogMediaUpload upload;
  public AbstractActivityLogFile.UploadDataProcessorOutbound outbound;

  public WebSocketsUploadProcessor(AbstractActivityLogFile file) {
    // The listener methods dereference outbound, which is set only in start(). No upload event may
    // arrive before start().
    upload = new ActivityLogMediaUpload(
        file.fileName,
        file.mediaType,
        new ActivityLogMediaUpload.Listener() {
          @Override
          public final void onPrepared() {
            outbound.onPrepared();
          }

          @Override
          public final void onCompleted() {
            if (logLevel.isEnabled()) {
              WebSocketsUploadProcessor.logger.fine("File did upload " + file.fileName);
            }
            // Completion is reported to outbound as onDeleted.
            outbound.onDeleted();
          }

          @Override
          public final void onError(WebSocketException error) {
            if (logLevel.isEnabled()) {
              WebSocketsUploadProcessor.logger.fine("Upload terminated " + file.fileName);
            }
            // outbound is told about termination even when error is null. Only a non-null error is
            // logged as severe.
            outbound.onTerminated(error);
            if (error != null) {
              WebSocketsUploadProcessor.logger.severe("Error with upload: " + error + ", fileName " + file.fileName);
            }
          }

          @Override
          public final void onSignedUrl(@Nullable String signedUrl) {
            if (logLevel.isEnabled()) {
              WebSocketsUploadProcessor.logger.fine("Sample file did upload " + file.fileName);
            }
            // signedUrl may be null and is passed on unchanged.
            outbound.onUploadFinished(signedUrl);
          }
        }
    );
  }

  @Override
  public final void start(AbstractActivityLogFile.UploadDataProcessorOutbound outbound) {
    // outbound must be set before connecting, because listener callbacks can follow the connect.
    this.outbound = outbound;
    ActivityLogMediaUpload.LOGGER.info("Prepare for file: " + upload.fileName);
    WebSocketsClient client = upload.socketClient;
    if (WebSocketsClient.logLevel.isEnabled()) {
      WebSocketsClient.logger.fine("WebSockets connect " + client.url);
    }
    // Connecting requires a listener on the client and no open connection, so start() may run only
    // once per processor.
    Preconditions.checkState(!client.listeners.listeners.isEmpty(), "No WebsocketListener - has to be set before connect!");
    Preconditions.checkState(!client.connected, "Already connected, should not happen");
    client.connection.connect();
  }

  @Override
  public final void cancel() {
    if (logLevel.isEnabled()) {
      logger.fine("Cancel uploader " + upload.fileName);
    }
    WebSocketsClient client = upload.socketClient;
    if (WebSocketsClient.logLevel.isEnabled()) {
      WebSocketsClient.logger.fine("WS disconnect");
    }
    // Cancel only disconnects. Freeing the upload is left to release().
    client.connection.disconnect();
  }

  @Override
  public final void release() {
    upload.release();
  }

  @Override
  public final void processChunk(byte[] chunk) {
    // If this check does not stop the call, an unprepared upload sends nothing but still releases
    // the chunk below.
    Preconditions.checkState(upload.prepared, "Calling upload on not yet prepared file! " + upload.fileName);
    if (upload.prepared) {
      // Counts bytes passed to send, not bytes the server has confirmed.
      upload.uploadedSize += chunk.length;
      PbUpload.Message.Builder messageBuilder = PbUpload.Message.newBuilder();
      PbUpload.DataMessage.Builder dataBuilder = PbUpload.DataMessage.newBuilder();
      ByteString data = ByteString.copyFrom(chunk, 0, chunk.length);
      dataBuilder.setData(data);
      messageBuilder.setDataMessage(dataBuilder.build());
      PbUpload.Message message = messageBuilder.build();
      upload.socketClient.send(message.toByteArray());
    }
    // The chunk is released as soon as send returns. There is no wait for the server.
    outbound.onReleased();
  }

  @Override
  public final void finish() {
    // Sends only the finish marker. The result comes back through the listener methods
    // (onCompleted, onSignedUrl, onError).
    PbUpload.Message.Builder messageBuilder = PbUpload.Message.newBuilder();
    PbUpload.FinishUploadMessage.Builder finishBuilder = PbUpload.FinishUploadMessage.newBuilder();
    messageBuilder.setFinishUploadMessage(finishBuilder.build());
    PbUpload.Message message = messageBuilder.build();
    upload.socketClient.send(message.toByteArray());
  }
}
