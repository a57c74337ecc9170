package com.eldalix.ttm.backend.common.tasks.pairing;

/**
 * Why a pairing request could not go on: a failure, or the receiver's freemium device limit.
 */
public enum PairingRequestSenderError {
    FAILED,
    RECEIVER_FREEMIUM_LIMIT
}
