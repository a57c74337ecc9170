package com.eldalix.ttm.backend.monitors.tasks.activitylog;

import com.google.common.base.Preconditions;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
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
            if (logLevel.isFineEnabled()) {
              WebSocketsUploadProcessor.logger.fine("File did upload " + file.fileName);
            }
            // Completion is reported to outbound as onDeleted.
            outbound.onDeleted();
          }

          @Override
          public final void onError(WebSocketException error) {
            if (logLevel.isFineEnabled()) {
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
            if (logLevel.isFineEnabled()) {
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
    ActivityLogMediaUpload.logger.info("Prepare for file: " + upload.mediaName);
    WebSocketsClient client = upload.client;
    if (WebSocketsClient.logLevel.isFineEnabled()) {
      WebSocketsClient.logger.fine("WebSockets connect " + client.url);
    }
    // Connecting requires a listener on the client and no open connection, so start() may run only
    // once per processor.
    Preconditions.p("No WebsocketListener - has to be set before connect!", client.listenerHolder.get() != null);
    Preconditions.p("Already connected, should not happen", !client.connected);
    client.connection.connect();
  }

  @Override
  public final void cancel() {
    if (logLevel.isFineEnabled()) {
      logger.fine("Cancel uploader " + upload.mediaName);
    }
    WebSocketsClient client = upload.client;
    if (WebSocketsClient.logLevel.isFineEnabled()) {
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
    Preconditions.p("Calling upload on not yet prepared file! " + upload.mediaName, upload.prepared);
    if (upload.prepared) {
      // Counts bytes passed to send, not bytes the server has confirmed.
      upload.uploadedBytes += chunk.length;
      GeneratedMessageLite.Builder messageBuilder = PbUpload.Message.newBuilder();
      GeneratedMessageLite.Builder dataBuilder = PbUpload.DataMessage.newBuilder();
      ByteString data = ByteString.m(0, chunk, chunk.length);
      dataBuilder.i();
      PbUpload.DataMessage.setData((PbUpload.DataMessage) dataBuilder.C, data);
      messageBuilder.i();
      PbUpload.Message.setData((PbUpload.Message) messageBuilder.C, (PbUpload.DataMessage) dataBuilder.e());
      AbstractMessageLite message = (PbUpload.Message) messageBuilder.e();
      upload.client.send(message.toByteArray());
    }
    // The chunk is released as soon as send returns. There is no wait for the server.
    outbound.onReleased();
  }

  @Override
  public final void finish() {
    // Sends only the finish marker. The result comes back through the listener methods
    // (onCompleted, onSignedUrl, onError).
    GeneratedMessageLite.Builder messageBuilder = PbUpload.Message.newBuilder();
    GeneratedMessageLite.Builder finishBuilder = PbUpload.FinishUploadMessage.newBuilder();
    messageBuilder.i();
    PbUpload.Message.setFinishUpload((PbUpload.Message) messageBuilder.C, (PbUpload.FinishUploadMessage) finishBuilder.e());
    AbstractMessageLite message = (PbUpload.Message) messageBuilder.e();
    upload.client.send(message.toByteArray());
  }
}
