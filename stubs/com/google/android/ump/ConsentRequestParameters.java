// Stand-in for the User Messaging Platform consent SDK (not served by the registries here): only the members the app calls. No consent service is reachable: consent is reported as not required, and no consent form can be loaded.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent, ConsentDebugSettings debugSettings) {
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        this.debugSettings = debugSettings;
    }

    public boolean isTagForUnderAgeOfConsent() { return tagForUnderAgeOfConsent; }

    public static class Builder {
        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings debugSettings;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() { return new ConsentRequestParameters(tagForUnderAgeOfConsent, debugSettings); }
    }
}
