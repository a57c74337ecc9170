/*
 * Registers itself as the listener of a WebSocket client built for a fixed secure address, then
 * reacts to its events. The first connect starts a timer that writes a fixed string over the
 * socket every second. Text, binary data and disconnects are printed to standard output.
 */
package com.eldalix.ttm.backend.tests;

import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsClient;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.Timer;
import java.util.TimerTask;

public
class WebSocketTest implements WebSocketsClient.Listener {

        /**
         * Field initializers run before the constructor body, so the client and its listener
         * holder already exist there.
         */
        public final WebSocketsClient client = new WebSocketsClient("wss://echo.websocket.org");

        public Timer timer;

        public WebSocketTest() {
            SafeListener safeListener = client.listener;
            // While listeners are being notified, the new one is kept as pending
            if (safeListener.isNotifying) {
                safeListener.pendingListener = this;
            } else {
                safeListener.listener = this;
            }
        }

        @Override
        public void onConnect() {
            System.out.println("DID CONNECT!");
            // Later connects find the timer set and reuse it instead of scheduling a second
            // writer.
            if (timer == null) {
                timer = new Timer();
                // Delay 0 and period 1000 ms mean the first write happens at once, then every
                // second on the timer's thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (WebSocketsClient.logLevel.isVerbose()) {
                            // 12 is the length of the string written below.
                            WebSocketsClient.logger.fine("Writing string with len 12");
                        }
                        client.webSocket.write("Hallo world!");
                    }
                }, 0, 1000);
            }
        }

        @Override
        public void onDisconnect(WebSocketExeption e) {
            System.out.println("DID DISCONNECT!" + e);

        }

        @Override
        public void onText(String text) {
            System.out.println("Text recieved: " + text);
        }

        @Override
        public void onData(byte[] bytes) {
            System.out.println("Data recieved: " + bytes);
        }
    }
