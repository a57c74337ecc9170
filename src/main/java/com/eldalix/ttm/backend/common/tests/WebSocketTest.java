/*
 * Opens a WebSocketsClient to a public echo endpoint and registers itself as the client's
 * listener. On the first connection it starts a timer that sends a fixed byte payload every
 * second. Received text, binary data and errors are only printed to standard output.
 */
package com.eldalix.ttm.backend.common.tests;

import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketException;
import com.eldalix.ttm.backend.common.core.network.websockets.WebSocketsClient;

import java.util.Timer;
import java.util.TimerTask;

public class WebSocketTest implements WebSocketsClient.Listener {

    public final WebSocketsClient client;
    /**
     * Created lazily on the first onConnected and never cancelled, so a later reconnect reuses it
     * instead of starting a second sender.
     */
    public Timer timer;

    public WebSocketTest()  {
        client = new WebSocketsClient("wss://echo.websocket.org");

        client.listeners.addListener(this);
    }

    @Override
    public void onConnected() {
        System.out.println("DID CONNECT!");

        if (timer == null) {
            timer = new Timer();
            // Zero initial delay, then every 1000 ms, on the Timer's own thread rather than the
            // listener's.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (WebSocketsClient.logLevel.isVerbose()) {
                        WebSocketsClient.logger.fine("Writing string with len 12");
                    }
                    client.send("Hallo world!".getBytes());
                }
            }, 0, 1000);
        }

    }

    @Override
    public void onError(WebSocketException exception) {
        System.out.println("DID DISCONNECT!" + exception);
    }

    @Override
    public void onBinaryMessage(byte[] data) {
        // String concatenation prints the array's identity string, not its bytes.
        System.out.println("Data recieved: " + data);
    }

    @Override
    public void onTextMessage(String text) {
        System.out.println("Text recieved: " + text);
    }
}
