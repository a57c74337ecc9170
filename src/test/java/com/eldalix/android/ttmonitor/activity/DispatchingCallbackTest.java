package com.eldalix.android.ttmonitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eldalix.ttm.backend.common.comm.core.utils.Jid;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseException;
import com.eldalix.ttm.backend.common.tasks.devices.DevicesCloudCode;
import com.eldalix.ttm.backend.common.tasks.devices.ParseDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules of the merged dispatcher's answers to the cloud (the kinds AppSession and the device calls hand in). */
@RunWith(RobolectricTestRunner.class)
public class DispatchingCallbackTest {

    /** Kind 17 is AppSession's check of the stored session (GET /users/me). */
    @Test
    public void onlySessionCodesMakeTheStoredSessionInvalid() {
        List<ParseCurrentUser.InitialSessionCheckResult> results = new ArrayList<>();
        DispatchingCallback check = new DispatchingCallback(17, (ParseCurrentUser.InitialSessionCheckCallback) results::add);
        for (int code : new int[]{206, 209, 251, 101, 100}) {
            check.onParseError(new ParseException(code, "rejected"));
        }
        check.onParseError(null);
        assertEquals(List.of(ParseCurrentUser.InitialSessionCheckResult.INVALID_SESSION,
                ParseCurrentUser.InitialSessionCheckResult.INVALID_SESSION,
                ParseCurrentUser.InitialSessionCheckResult.INVALID_SESSION,
                ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION,
                ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION,
                ParseCurrentUser.InitialSessionCheckResult.VALID_SESSION), results);
    }

    private static class Answers implements DevicesCloudCode.UpdateDeviceCallback, DevicesCloudCode.GetDevicesLatestActivityCallback {
        final List<Object> got = new ArrayList<>();

        @Override public void onSuccess(ParseDevice device) { got.add(device); }
        @Override public void onSuccess(List<DevicesCloudCode.DeviceLastActivity> activities) { got.add(activities); }
        @Override public void onError(Exception e) { got.add(e); }
    }

    @Test
    public void renamedDeviceAndLastActivitiesAreReadFromTheResult() throws Exception {
        Answers renamed = new Answers();
        DispatchingCallback rename = new DispatchingCallback(28, renamed);
        ParseException rejected = new ParseException(141, "no such device");
        rename.done(new JSONObject(), rejected);
        rename.done(new JSONObject(), null);
        rename.done(new JSONObject().put("result", new JSONObject().put("objectId", "d1")), null);
        assertSame(rejected, renamed.got.get(0));
        assertEquals("Invalid setDeviceName result", ((Exception) renamed.got.get(1)).getMessage());
        assertEquals("d1", ((ParseDevice) renamed.got.get(2)).getObjectId());

        Answers latest = new Answers();
        new DispatchingCallback(27, latest).done(new JSONObject().put("result", new JSONArray()
                .put(new JSONObject().put("jid", "bs@localhost").put("status", "ONLINE").put("timestamp", "2026-01-01T00:00:00Z"))
                .put("not an object")
                .put(new JSONObject().put("jid", "ps@localhost").put("status", "OFFLINE").put("timestamp", "2026-01-01T00:00:10Z"))
                .put(new JSONObject().put("jid", "tv@localhost").put("status", "OFFLINE").put("timestamp", "yesterday"))), null);
        @SuppressWarnings("unchecked")
        List<DevicesCloudCode.DeviceLastActivity> activities = (List<DevicesCloudCode.DeviceLastActivity>) latest.got.get(0);
        assertEquals(3, activities.size());
        assertEquals(Jid.parse("bs@localhost"), activities.get(0).jid);
        // An online device keeps the unknown time; an offline one is read as UTC; an unreadable time stays unknown
        assertEquals(-1L, activities.get(0).time);
        assertEquals(1767225610000L, activities.get(1).time);
        assertEquals(-1L, activities.get(2).time);
    }
}
