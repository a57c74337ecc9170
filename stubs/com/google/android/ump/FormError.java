// Stand-in for the User Messaging Platform consent SDK (not served by the registries here): only the members the app calls. No consent service is reachable: consent is reported as not required, and no consent form can be loaded.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
}
