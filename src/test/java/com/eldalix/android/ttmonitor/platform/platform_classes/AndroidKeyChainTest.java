package com.eldalix.android.ttmonitor.platform.platform_classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.android.ttmonitor.platform.platform_classes.core.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keychain keeps the session values (Parse session token, installation id) in Hawk storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidKeyChainTest {

    @Test
    public void valueIsReadBackByKeyFromAnotherInstanceUntilRemoved() {
        Core.setAppContext(RuntimeEnvironment.getApplication());

        new AndroidKeyChain().put("sessionToken", "r:abc");
        new AndroidKeyChain().put("installationId", "inst-1");

        AndroidKeyChain later = new AndroidKeyChain();
        assertEquals("r:abc", later.get("sessionToken"));
        assertEquals("inst-1", later.get("installationId"));
        assertNull(later.get("r:abc"));

        later.remove("sessionToken");
        assertNull(new AndroidKeyChain().get("sessionToken"));
        assertEquals("inst-1", new AndroidKeyChain().get("installationId"));
    }
}
