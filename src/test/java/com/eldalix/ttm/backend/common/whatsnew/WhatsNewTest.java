package com.eldalix.ttm.backend.common.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** "What's new" is due when the stored version differs from the app's; its likes come from cloud code. */
public class WhatsNewTest {

    @Test
    public void versionsCompareByMajorMinorPatch() {
        assertEquals(new AppVersion(3, 10, 2), AppVersion.parse("3.10.2"));
        assertEquals(AppVersion.parse("3.10.2"), AppVersion.parse("03.10.2"));
        assertNotEquals(AppVersion.parse("3.10.2"), AppVersion.parse("3.10.3"));
        // anything but three numbers is no version
        assertNull(AppVersion.parse("3.10"));
        assertNull(AppVersion.parse("3.10.2.1"));
        assertNull(AppVersion.parse("3.x.2"));
    }

    @Test
    public void likesReadFromTheCloudFunctionAnswer() throws Exception {
        List<String> seen = new ArrayList<>();
        WhatsNewLikesCloudCode.GetWhatsNewLikesCallback callback = new WhatsNewLikesCloudCode.GetWhatsNewLikesCallback() {
            @Override public void onSuccess(int newLikes) { seen.add("likes " + newLikes); }
            @Override public void onError(Exception error) { seen.add("error " + error.getClass().getSimpleName()); }
        };

        WhatsNewLikesCloudCode.fetchLikes(new JSONObject("{\"result\":{\"likes\":7}}"), null, callback);
        WhatsNewLikesCloudCode.fetchLikes(new JSONObject("{\"result\":{}}"), null, callback);
        WhatsNewLikesCloudCode.fetchLikes(null, new ParseException(141, "failed"), callback);

        assertEquals(List.of("likes 7", "error JSONException", "error ParseException"), seen);
    }
}
