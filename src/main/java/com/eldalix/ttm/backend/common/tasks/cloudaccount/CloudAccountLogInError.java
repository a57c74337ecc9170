package com.eldalix.ttm.backend.common.tasks.cloudaccount;

/**
 * Why a log in or sign up failed. The wizard branches on the ordinal: 1 shows the invalid email
 * dialog, 2 the account-exists dialog, any other the generic failure.
 */
public enum CloudAccountLogInError {
    logInFailed,
    invalidEmailOrPassword,
    emailAlreadyExists
}
