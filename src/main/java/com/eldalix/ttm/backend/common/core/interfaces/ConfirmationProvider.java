package com.eldalix.ttm.backend.common.core.interfaces;

/**
 * Declares no members, so any class can implement it without adding methods.
 */
public interface ConfirmationProvider {
}
