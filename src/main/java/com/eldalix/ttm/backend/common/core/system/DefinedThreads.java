/*
 * Holds four named MySingleThreadExecutor instances, created once when the class loads and shared
 * by all callers: messaging, audio input, audio output and background work.
 */
package com.eldalix.ttm.backend.common.core.system;

import com.eldalix.ttm.backend.common.utils.MySingleThreadExecutor;

import java.util.concurrent.ExecutorService;

public class DefinedThreads {
    public static final ExecutorService messagingExecutor = new MySingleThreadExecutor("messagingExecutor");
    public static final ExecutorService audioInputExecutor = new MySingleThreadExecutor("audioInputExecutor");
    public static final ExecutorService audioOutputExecutor = new MySingleThreadExecutor("audioOutputExecutor");
    public static final ExecutorService backgroundExecutor = new MySingleThreadExecutor("backgroundExecutor");
}
