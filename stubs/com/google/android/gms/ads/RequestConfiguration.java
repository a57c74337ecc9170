// Stand-in for Google Mobile Ads (not served by the registries here): only the members the app calls. No ad network is reachable, so every ad request ends in "no fill".
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public List<String> getTestDeviceIds() { return testDeviceIds; }

    public static class Builder {
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) testDeviceIds.addAll(ids);
            return this;
        }

        public RequestConfiguration build() { return new RequestConfiguration(new ArrayList<>(testDeviceIds)); }
    }
}
