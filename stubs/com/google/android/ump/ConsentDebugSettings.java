// Stand-in for the User Messaging Platform consent SDK (not served by the registries here): only the members the app calls. No consent service is reachable: consent is reported as not required, and no consent form can be loaded.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    private ConsentDebugSettings() {}

    public static class Builder {
        public Builder(Context context) {}

        public ConsentDebugSettings build() { return new ConsentDebugSettings(); }
    }
}
