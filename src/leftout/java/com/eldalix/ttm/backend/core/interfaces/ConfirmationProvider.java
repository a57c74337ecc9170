package com.eldalix.ttm.backend.core.interfaces;

/**
 * Declares no members, so any class can implement it without adding methods.
 */
public interface ConfirmationProvider {
}
