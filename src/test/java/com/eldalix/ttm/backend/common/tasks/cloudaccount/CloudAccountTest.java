package com.eldalix.ttm.backend.common.tasks.cloudaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The family account: trial free time as the getFreeTime cloud function reports it. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    private Object[] freeTime(JSONObject response, ParseException e) {
        Object[] result = new Object[2];
        CloudAccountCloudCode.fetchFreeTime(response, e, (value, error) -> {
            result[0] = value;
            result[1] = error;
        });
        return result;
    }

    @Test
    public void freeTimeReadFromTheCloudAnswer() throws Exception {
        Object[] ok = freeTime(new JSONObject("{\"result\":{\"freeTime\":5400000}}"), null);
        assertEquals(5400000L, ok[0]);
        assertNull(ok[1]);

        ParseException refused = new ParseException(141, "no account");
        Object[] failed = freeTime(null, refused);
        assertNull(failed[0]);
        assertSame(refused, failed[1]);

        Object[] malformed = freeTime(new JSONObject("{\"result\":{}}"), null);
        assertNull(malformed[0]);
        assertTrue(malformed[1] instanceof JSONException);
    }
}
