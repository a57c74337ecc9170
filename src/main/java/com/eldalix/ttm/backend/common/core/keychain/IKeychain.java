/*
 * Declares string key-value storage with put, get and remove, where get may return null for a key;
 * each method carries an Objective-C selector name used by j2objc translation.
 */
package com.eldalix.ttm.backend.common.core.keychain;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("unused")
public interface IKeychain {
    @ObjectiveCName("keychainPut:value:")
    void put(@Nonnull String key, @Nonnull String value);
    @ObjectiveCName("keychainGet:")
    @Nullable
    String get(@Nonnull String key);
    @ObjectiveCName("keychainRemove:")
    void remove(@Nonnull String key);
}
