package com.eldalix.ttm.backend.app.tasks.activitylog.upload;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.LogLevel;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsClient;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbUpload.MediaType;
import pb.PbUpload.Message;
import pb.PbUpload.PrepareUploadMessage;

/**
 * Uploads one named media item over a web socket. On connect it sends a prepare message, then
 * reacts to the server's binary replies.
 */
public class ActivityLogMediaUpload implements ManualRelease {
    public static final LogLevel LOG_LEVEL = LogLevel.info;
    public static final Logger LOGGER = TMLog.getLogger(ActivityLogMediaUpload.class, LOG_LEVEL.level);

    public final WebSocketsClient socketClient;

    public final String mediaName;
    public int uploadedSize = 0;

    public final MainThreadListener<Listener> listeners = new MainThreadListener<>();

    public boolean prepared = false;
    public boolean finished = false;

    public interface Listener {
        void onStarted();
        void onProgress(@Nullable String message);
        void onError(Exception e);
        void onAborted();
    }

    public ActivityLogMediaUpload(String mediaName, ActivityLogMediaType mediaType, boolean freemium, Listener listener) {
        this.mediaName = mediaName;
        // While listeners are being notified, the new listener is kept as pending rather than
        // replacing the active one mid-dispatch.
        if (listeners.dispatching) {
            listeners.pendingListener = listener;
        } else {
            listeners.listener = listener;
        }

        socketClient = new WebSocketsClient(TTMonitorApp.getInstance().monitorConfiguration.uploadServerUrl);
        WebSocketsClient.Listener socketListener = new WebSocketsClient.Listener() {
            @Override
            public void onConnected() {
                // The prepare message carries the name, media type and freemium flag, and is sent
                // as a single binary message.
                Message.Builder message = Message.newBuilder();
                PrepareUploadMessage.Builder messageData = PrepareUploadMessage.newBuilder();
                messageData.setName(mediaName);

                // Every enum value has a case here. A value added without a case would leave the
                // type null.
                MediaType mediaType1 = null;
                switch (mediaType) {
                    case AUDIO:
                        mediaType1 = MediaType.AUDIO;
                        break;
                    case VIDEO:
                        mediaType1 = MediaType.VIDEO;
                        break;
                    case PHOTO:
                        mediaType1 = MediaType.PHOTO;
                        break;
                }
                messageData.setType(mediaType1);
                messageData.setFreemium(freemium);

                message.setPrepareUpload(messageData);

                Message built = message.build();
                if(LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Message: " + built);
                }

                byte[] messageData1 = built.toByteArray();
                if(LOG_LEVEL.isVerbose()) {
                    LOGGER.fine("Data len: " + messageData1.length);
                }

                socketClient.send(messageData1);
            }

            @Override
            public void onBinaryMessage(byte[] data) {
                try {
                    Message message = Message.parseFrom(data);

                    switch (message.getMessageCase()) {
                        case PREPARE_RESULT:
                            // prepared marks the server's acceptance. onStarted fires here, not
                            // when the socket connects.
                            prepared = true;
                            listeners.notifyListeners(mutable -> mutable.onStarted(), false);
                            break;
                        case UPLOAD_ERROR:
                            // Upload errors reach listeners through onProgress with the server's
                            // text, not through onError.
                            listeners.notifyListeners(mutable -> mutable.onProgress(message.getUploadError()), false);
                            break;
                        case FINALIZE_RESULT:
                            LOGGER.info(mediaName + " uploaded as " + uploadedSize + " size.");
                            // Finalizing expects data to have been sent. finished is set before
                            // disconnecting, so a later socket error is not reported.
                            if(uploadedSize == 0) {
                                LOGGER.severe("Finished upload of " + mediaName + ", but ZERO size!");
                            }
                            Preconditions.q(uploadedSize > 0, "Finished upload, but looks like that NO DATA sent!");
                            finished = true;
                            // Successful completion is signalled to listeners through onAborted.
                            listeners.notifyListeners(mutable -> mutable.onAborted(), false);
                            if (WebSocketsClient.LOG_LEVEL.isVerbose()) {
                                WebSocketsClient.LOGGER.fine("WS disconnect");
                            }
                            socketClient.connection.disconnect();
                            break;
                        default:
                            LOGGER.warning("Unknown message type: " + message.getMessageCase());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOGGER.warning("Cannot parse message: " + e.getMessage());
                }
            }

            @Override
            public void onTextMessage(String data) {

            }

            @Override
            public void onError(WebSocketExeption e) {
                // Any socket error clears prepared. Listeners hear of it only if the upload has
                // not finished.
                prepared = false;
                if(!finished) {
                    listeners.notifyListeners(mutable -> mutable.onError(e), false);
                }
            }
        };
        // The same pending-listener handling as for the upload listeners above.
        if (socketClient.listeners.dispatching) {
            socketClient.listeners.pendingListener = socketListener;
        } else {
            socketClient.listeners.listener = socketListener;
        }
    }

    @Override
    public void release() {
        listeners.release();
        socketClient.release();
    }
}
