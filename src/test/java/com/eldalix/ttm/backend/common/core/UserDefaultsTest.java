package com.eldalix.ttm.backend.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings kept as strings in the app's database and read back typed, after a restart too. */
@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {

    @Test
    public void valuesSurviveARestartAndReadBackTyped() {
        CommonDatabase.instance = new MonitorsDatabase();
        UserDefaults.instance = null;
        UserDefaults defaults = UserDefaults.getInstance();
        defaults.setBoolean("consoleEnabled", true);
        defaults.setInteger("volume", 7);
        defaults.storeValue("big", "3000000000", false);
        defaults.storeValue("ratio", " 1.5", false);
        defaults.setInteger("volume", 8);

        // A new instance has an empty cache, so everything comes from the database
        UserDefaults restarted = new UserDefaults(CommonDatabase.getDatabase());
        assertTrue(restarted.getBoolean("consoleEnabled"));
        assertFalse(restarted.getBoolean("never set"));
        assertTrue(restarted.getBooleanOrDefault("never set", true));
        assertEquals(Integer.valueOf(8), restarted.getInteger("volume"));
        assertNull("outside int range", restarted.getInteger("big"));
        assertEquals(3000000000L, restarted.getLongOrDefault("big", 0L));
        assertNull("spaces are not a float", restarted.getFloat("ratio"));

        restarted.remove("volume");
        assertFalse(restarted.contains("volume"));
        assertFalse(defaults.contains("volume"));
        assertEquals(4, new UserDefaults(CommonDatabase.getDatabase()).getIntOrDefault("volume", 4));
    }
}
