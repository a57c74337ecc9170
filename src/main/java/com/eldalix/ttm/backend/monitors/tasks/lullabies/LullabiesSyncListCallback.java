/*
 * Feeds the getLullabies cloud result into LullabiesSynchronizationProvider: the list replaces the
 * provider's lullabies and the local sync runs; an error fails the provider's future.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import java.util.ArrayList;

public class LullabiesSyncListCallback implements LullabiesCloudCode.GetParseLullabiesCallback {
    public final LullabiesSynchronizationProvider provider;

    public LullabiesSyncListCallback(LullabiesSynchronizationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onSuccess(ArrayList<ParseLullaby> cloudLullabies) {
        provider.lullabies = cloudLullabies;
        provider.deleteMatchingLullabies();
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
        // Failure is reported here; on success syncNextLullaby completes the future.
        provider.future.setException(exception);
    }
}
