/*
 * Declares no methods, so implementing it adds only the type.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public interface BabyStationGuiStartVideoCallback {
}
