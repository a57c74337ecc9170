/*
 * Builds a checked exception whose message ends with its domain in brackets and which carries an
 * optional immutable parameter map for the logger to attach as custom keys.
 */
package com.eldalix.ttm.backend.common.core.logging;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("unused")
public class CrashlyticsException extends Exception {

    private final String domain;
    private final ImmutableMap<String, Object> params;

    public CrashlyticsException(@Nonnull String message, @Nonnull String domain, @Nullable ImmutableMap<String, Object> params) {
        // For message "timeout" and domain "net", getMessage() returns "timeout [net]".
        super(message + " [" + domain + "]");
        this.domain = domain;
        this.params = params;
    }

    /**
     * May return null, since the constructor accepts a null map; logWithParams checks for that
     * before iterating.
     */
    public ImmutableMap<String, Object> getParams() {
        return params;
    }
}
