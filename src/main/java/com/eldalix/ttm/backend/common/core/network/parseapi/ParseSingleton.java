/*
 * Holds the process-wide Parse configuration and one shared JSON encoder and decoder; the instance
 * is created lazily by the first getInstance call.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.core.network.parseapi.coders.ParseJSONDecoder;
import com.eldalix.ttm.backend.common.core.network.parseapi.coders.ParseJSONEncoder;

import javax.annotation.Nonnull;

/**
 * The ParseSingleton is an local representation of the Parse singleton.
 */
public class ParseSingleton {

    public static volatile ParseSingleton instance = null;

    /**
     * Not assigned here; it has to be set before any ParseRequest is built, because that
     * constructor reads it.
     */
    public ParseConfiguration configuration;

    public final ParseJSONEncoder encoder = new ParseJSONEncoder();
    public final ParseJSONDecoder decoder = new ParseJSONDecoder();

    @Nonnull
    public static ParseSingleton getInstance() {
        // Double-checked locking. The volatile field lets the fast path skip the lock, and the
        // second check inside the lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (ParseSingleton.class) {
                if (instance == null) {
                    instance = new ParseSingleton();
                }
            }
        }
        return instance;
    }
}
