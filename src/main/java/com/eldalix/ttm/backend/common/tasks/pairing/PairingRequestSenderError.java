package com.eldalix.ttm.backend.common.tasks.pairing;

/**
 * Why a pairing request could not go on: a failure, or the receiver's freemium device limit.
 */
public enum PairingRequestSenderError {
    FAILED,
    RECEIVER_FREEMIUM_LIMIT;

    /** The wizard's names: a failed request ends the wait as a timeout would. */
    public static final PairingRequestSenderError TimeoutError = FAILED;
    public static final PairingRequestSenderError FreeLimitReached = RECEIVER_FREEMIUM_LIMIT;
}
