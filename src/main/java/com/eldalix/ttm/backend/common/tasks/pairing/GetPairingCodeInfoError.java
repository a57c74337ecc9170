package com.eldalix.ttm.backend.common.tasks.pairing;

/**
 * Why a pairing code lookup failed; alreadyPaired comes together with the code's info.
 */
public enum GetPairingCodeInfoError {
    failed,
    codeNotFound,
    codeExpired,
    alreadyPaired
}
