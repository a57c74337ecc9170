package com.eldalix.ttm.backend.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

/** Feature switches and numbers of the remote configuration, as the app reads them. */
public class RemoteConfigTest {

    @Test
    public void valuesReadFromTheProvidersSnapshot() {
        HashMap<String, String> values = new HashMap<>();
        values.put("holiday_promo_enabled", "true");
        values.put("ads_consent_form_enabled", "TRUE");
        values.put("send_device_stats_every", "300");
        values.put("freemium_video_time", "soon");
        RemoteConfigProvider provider = new RemoteConfigProvider() {
            @Override public HashMap<String, String> getConfig() { return values; }
            @Override public void fetch(GetRemoteConfigCallback callback) { }
        };
        RemoteConfigMap map = new RemoteConfig(provider, null).getConfigMap();
        values.put("holiday_promo_enabled", "false");

        // a snapshot: later provider values do not reach it
        assertTrue(map.getBoolean("holiday_promo_enabled"));
        // only the exact text "true" switches on; a missing switch is off
        assertFalse(map.getBoolean("ads_consent_form_enabled"));
        assertFalse(map.getBoolean("play_store_review_dialog_enabled"));
        // numbers: the default only when the key is absent
        assertEquals(300, map.getInt("send_device_stats_every", 0));
        assertEquals(5000, map.getInt("missing", 5000));
        assertThrows(NumberFormatException.class, () -> map.getInt("freemium_video_time", 5000));
    }
}
