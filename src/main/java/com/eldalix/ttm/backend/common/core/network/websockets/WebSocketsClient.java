package com.eldalix.ttm.backend.common.core.network.websockets;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.utils.listeners.CurrentThreadListener;

import java.util.Objects;
import java.util.logging.Logger;

/**
 * Connects immediately on construction; nothing here opens the connection separately.
 */
public class WebSocketsClient implements ManualRelease {
    public Boolean connected = false;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(WebSocketsClient.class, logLevel.level);

    public WebSocketsClient(String url) {
        CommonPlatformClasses classes = CommonPlatformClasses.getInstance();
        Objects.requireNonNull(classes);
        WebSocketsPlatformInbound inbound;
        try {
            // The configured platform class needs an accessible no-argument constructor. Any
            // failure here becomes a RuntimeException.
            inbound = classes.webSocketsClientClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        // Both fields are set before connect, since the platform may call back before connect
        // returns.
        this.platformInbound = inbound;
        listeners = new CurrentThreadListener<>();

        this.url = url;
        inbound.connect(url, new WebSocketsPlatformOutbound() {

            @Override
            public void onConnected() {
                if (logLevel.isVerbose()) {
                    logger.fine("didConnect");
                }

                // The flag is set before listeners are notified, so they observe the new state.
                connected = true;
                listeners.notifyListeners(Listener::onConnected);
            }

            @Override
            public void onConnectionError(WebSocketException error) {
                if (logLevel.isVerbose()) {
                    logger.fine("didConnect with error " + error);
                }

                connected = false;
                listeners.notifyListeners(l-> l.onConnectionError(error));
            }

            @Override
            public void onText(String text) {
                listeners.notifyListeners(l-> l.onText(text));
            }

            @Override
            public void onBytes(byte[] data) {
                listeners.notifyListeners(l-> l.onBytes(data));
            }
        });
    }

    /**
     * Sends bytes only. data must not be null.
     */
    public void send(byte[] data) {
        if (logLevel.isVerbose()) {
            logger.fine("Writing data with len " + data.length);
        }

        platformInbound.write(data);
    }

    public final String url;

    @Override
    public void release() {
        // The platform connection is released first, then the listeners.
        platformInbound.release();
        listeners.release();
    }


    public final CurrentThreadListener<Listener> listeners;
    public final WebSocketsPlatformInbound platformInbound;

    public interface Listener {
        void onConnected();

        void onConnectionError(WebSocketException ex);

        void onText(String text);

        void onBytes(byte[] data);

    }
}
