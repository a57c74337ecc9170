/*
 * Drives one media upload to the configured upload server over a WebSocket and reports its
 * progress to one listener. The constructor registers that listener and attaches a socket
 * listener. On connect, the socket listener sends a protobuf prepare message with the file name,
 * the media type and the sample flag set. Incoming binary frames are parsed and dispatched by
 * message case. One case marks the upload prepared, one marks it finished and disconnects, and one
 * forwards a signed URL. Socket errors before the finish are forwarded as errors. All
 * notifications go through the listener holder as ActivityLogUploadStateNotifier or
 * ActivityLogUploadResultNotifier instances.
 */
package com.eldalix.ttm.backend.monitors.tasks.activitylog.upload;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsClient;
import com.eldalix.ttm.backend.common.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.monitors.configuration.MonitorsConfiguration;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbUpload;

public class ActivityLogMediaUpload implements ManualRelease {

    public static final LogLevel LOG_LEVEL = LogLevel.DEFAULT;
    public static final Logger LOGGER = TMLog.getLogger(ActivityLogMediaUpload.class, LOG_LEVEL.level);

    public interface Listener {
        void onPrepared();
        void onSignedUrl(@Nullable String url);
        void onError(WebSocketException e);
        void onCompleted();
    }

    /**
     * Must be above zero when the finish message arrives. Otherwise checkState throws inside
     * onBinaryMessage, the handler's catch only logs it, finished stays false and onCompleted is
     * not sent.
     */
    public int uploadedSize;

    public final MainThreadListener<Listener> listeners;

    /**
     * Set when the server acknowledges the prepare message, just before onPrepared is sent.
     */
    public boolean prepared;
    /**
     * Once true, later socket errors are no longer forwarded to the listener.
     */
    public boolean finished;

    public final String fileName;

    public final WebSocketsClient socketClient;

    public ActivityLogMediaUpload(final String fileName, final ActivityLogMediaType mediaType, Listener listener) {
        this.uploadedSize = 0;
        this.listeners = new MainThreadListener<>();
        this.fileName = fileName;
        this.listeners.setListener(listener);
        this.prepared = false;
        this.finished = false;

        this.socketClient = new WebSocketsClient(MonitorsConfiguration.getInstance().uploadServerUrl);
        socketClient.listeners.addListener(new WebSocketsClient.Listener() {
            // Text frames are ignored; the protocol uses binary protobuf frames only.
            @Override public final void onTextMessage(String message) { }

            @Override public final void onConnected() {

                PbUpload.Message.Builder sdk = PbUpload.Message.newBuilder();

                PbUpload.PrepareUploadMessage.Builder puploadMessage = PbUpload.PrepareUploadMessage.newBuilder();
                puploadMessage.setFileName(fileName);

                PbUpload.MediaType pbMediaType = null;
                // The switch covers all three constants, so pbMediaType is always set for a
                // non-null mediaType. A null mediaType makes the switch throw
                // NullPointerException.
                switch (mediaType) {
                    case AUDIO: pbMediaType = PbUpload.MediaType.AUDIO; break;
                    case VIDEO: pbMediaType = PbUpload.MediaType.VIDEO; break;
                    case PHOTO: pbMediaType = PbUpload.MediaType.PHOTO; break;
                }

                puploadMessage.setMediaType(pbMediaType);

                puploadMessage.setPrepareSample(true);

                sdk.setPrepareUploadMessage(puploadMessage.build());
                PbUpload.Message msg = sdk.build();

                if (LOG_LEVEL.isVerbose()) { LOGGER.fine("Message: " + msg); }
                // The built message is serialized and sent as one binary frame.
                byte[] data = msg.toByteArray();

                if (LOG_LEVEL.isVerbose()) { LOGGER.fine("Data len: " + data.length); }
                socketClient.send(data);
            }

            @Override public final void onBinaryMessage(byte[] data) {
                try {
                    PbUpload.Message msg = PbUpload.Message.parseFrom(data);

                    // message cases by ordinal
                    switch (msg.getMessageCase().ordinal()) {
                        // The prepare acknowledgement is sent as state kind 0, which
                        // ActivityLogUploadStateNotifier turns into onPrepared.
                        case 2:
                            prepared = true;
                            listeners.notifyListeners(new ActivityLogUploadStateNotifier(0));
                            break;

                        case 3:
                            LOGGER.info(fileName + " uploaded as " + uploadedSize + " size.");

                            if (uploadedSize == 0) { LOGGER.severe("Finished upload of " + fileName +", but ZERO size!"); }

                            // A zero size triggers the severe log above and then
                            // IllegalStateException here, so the steps after this line do not run.
                            Preconditions.checkState(uploadedSize > 0, "Finished upload, but looks like that NO DATA sent!");

                            // finished is set before the disconnect, so any error raised while
                            // closing is not forwarded.
                            finished = true;
                            listeners.notifyListeners(new ActivityLogUploadStateNotifier(1));
                            if (WebSocketsClient.logLevel.isVerbose()) { WebSocketsClient.logger.fine("WS disconnect"); }
                            socketClient.connection.disconnect();
                            break;

                        case 4:
                            // The whole message is passed as result kind 0, and the notifier pulls
                            // the signed URL out of it.
                            listeners.notifyListeners(new ActivityLogUploadResultNotifier(0, msg));
                            break;

                        // Cases not matched above are logged and otherwise ignored.
                        default: LOGGER.warning("Unknown message type: " + msg.getMessageCase());
                    }
                } catch (Exception e) {
                    // Parse failures and exceptions thrown in the branches are logged here and not
                    // reported to the listener.
                    e.printStackTrace();
                    LOGGER.warning("Cannot parse message: " + e.getMessage());
                }
            }

            @Override public final void onError(WebSocketException err) {
                if (!finished) {
                    LOGGER.warning("Upload terminated - " + err + ": " + fileName);
                    listeners.notifyListeners(new ActivityLogUploadResultNotifier(1, err));
                }
            }
        });
    }

    /**
     * Releases both the listener holder and the socket client.
     */
    @Override public final void release() {
        this.listeners.release();
        this.socketClient.release();
    }

}
