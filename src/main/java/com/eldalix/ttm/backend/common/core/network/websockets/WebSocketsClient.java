/*
 * Wraps a platform WebSocket connection and relays its events to listeners notified on the current
 * thread. The constructor creates the platform class reflectively, then passes it an outbound
 * callback that keeps connected up to date and forwards opens, closes and messages to the
 * listeners. send writes bytes through the same connection, and release destroys it before
 * releasing the listeners.
 */
package com.eldalix.ttm.backend.common.core.network.websockets;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

import java.util.Objects;
import java.util.logging.Logger;

/**
 * Prepares the platform connection on construction; connection.connect() opens it once the
 * listeners are set.
 */
public class WebSocketsClient implements ManualRelease {
    /**
     * Set true by onOpened and false by onClosed; it starts false before any event arrives.
     */
    public Boolean connected = false;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(WebSocketsClient.class, logLevel.level);

    public WebSocketsClient(String url) {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(classes);
        WebSocketsPlatformInbound inbound;
        try {
            // newInstance needs a public no-argument constructor; any reflective failure is
            // rethrown as a RuntimeException, so construction fails rather than leaving connection
            // unset.
            inbound = classes.webSocketsClientClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.connection = inbound;
        // Created before initialize so that a callback fired during initialize already finds the
        // listener set.
        listeners = new CurrentThreadListener<>();

        this.url = url;
        inbound.initialize(url, new WebSocketsPlatformOutbound() {

            @Override
            public void onOpened() {
                if (logLevel.isVerbose()) {
                    logger.fine("didConnect");
                }

                connected = true;
                listeners.notifyListeners(Listener::onConnected);
            }

            @Override
            public void onClosed(WebSocketException error) {
                if (logLevel.isVerbose()) {
                    logger.fine("didConnect with error " + error);
                }

                connected = false;
                // A normal close reaches listeners as onError with a null exception, so
                // Listener.onError must accept null.
                listeners.notifyListeners(l-> l.onError(error));
            }

            @Override
            public void onTextMessage(String text) {
                listeners.notifyListeners(l-> l.onTextMessage(text));
            }

            @Override
            public void onBinaryMessage(byte[] data) {
                listeners.notifyListeners(l-> l.onBinaryMessage(data));
            }
        });
    }

    public void send(byte[] data) {
        if (logLevel.isVerbose()) {
            logger.fine("Writing data with len " + data.length);
        }

        // Hands the bytes to the platform write without consulting connected.
        connection.write(data);
    }

    public final String url;

    @Override
    public void release() {
        connection.destroy();
        listeners.release();
    }


    public final CurrentThreadListener<Listener> listeners;
    public final WebSocketsPlatformInbound connection;

    public interface Listener {
        void onConnected();

        void onError(WebSocketException ex);

        void onTextMessage(String text);

        void onBinaryMessage(byte[] data);

    }
}
