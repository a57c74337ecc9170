/*
 * Receives the full library list from the cloud, keeps it in the static
 * LullabiesLibrary.libraryLullabies and passes on only the lullabies not already stored locally;
 * errors are forwarded.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import java.util.ArrayList;

public class LullabiesLibraryFetchCallback implements LullabiesCloudCode.GetParseLibraryLullabiesCallback {

    public final LullabiesLibrary library;
    public final GetLibraryLullabiesCallback callback;

    public LullabiesLibraryFetchCallback(LullabiesLibrary library, GetLibraryLullabiesCallback callback) {
        this.library = library;
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<ParseLibraryLullaby> lullabies) {
        // Replaced on every successful fetch, before filtering, so it holds every library lullaby,
        // stored or not.
        LullabiesLibrary.libraryLullabies = lullabies;
        ArrayList<ParseLibraryLullaby> newLullabies = library.filterNewLullabies(lullabies);
        callback.onSuccess(newLullabies);
    }

    @Override
    public void onError(Exception exception) {
        callback.onError(exception);
    }
}
