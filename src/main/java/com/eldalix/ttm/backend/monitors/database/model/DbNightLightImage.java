/*
 * Concrete model class for night light images; all behavior comes from BaseDbNightLightImage.
 */
package com.eldalix.ttm.backend.monitors.database.model;

import com.eldalix.ttm.backend.monitors.database.model.BaseDbNightLightImage;

public class DbNightLightImage extends BaseDbNightLightImage {
}
