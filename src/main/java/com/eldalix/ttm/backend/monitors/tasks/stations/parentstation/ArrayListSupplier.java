/*
 * Returns a new, empty ArrayList on every get, so each caller receives a separate list.
 */
package com.eldalix.ttm.backend.monitors.tasks.stations.parentstation;

import java.util.ArrayList;
import java.util.function.Supplier;

public final class ArrayListSupplier implements Supplier {

    @Override
    public final Object get() {
        return new ArrayList();
    }
}
