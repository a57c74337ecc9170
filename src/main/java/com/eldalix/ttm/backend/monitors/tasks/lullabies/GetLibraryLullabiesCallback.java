/*
 * Receives the library lullabies not yet stored locally, or the failure.
 */
package com.eldalix.ttm.backend.monitors.tasks.lullabies;

import java.util.ArrayList;

public interface GetLibraryLullabiesCallback {
    void onSuccess(ArrayList<ParseLibraryLullaby> lullabies);

    void onError(Exception ex);
}
