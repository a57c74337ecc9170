/*
 * Two pairing groups read from JSON text: a "type" of myDevices picks myDevices, and anything
 * else, including unparsable text, becomes others.
 */
package com.eldalix.ttm.backend.common.tasks.pairing.pairinggroups;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public enum PairingGroup {
    myDevices, others;

    /** The groups under the names the paired-devices screen uses. */
    public static final PairingGroup OWN_DEVICES = myDevices;
    public static final PairingGroup OTHER_DEVICES = others;

    private String familyName = null;

    public static @Nullable PairingGroup fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if ("myDevices".equals(jsonObject.optString("type"))) return myDevices;

            PairingGroup pairingGroup = others;
            // The family name lives on the single others constant, so each parse replaces it for
            // every holder of others. A missing key stores null, and the myDevices and error
            // branches leave the stored name unchanged.
            pairingGroup.familyName = jsonObject.optString("familyName", null);
            return pairingGroup;
        } catch (JSONException e) {
            e.printStackTrace();
            return others;
        }
    }

    public String getFamilyName() {
        return familyName;
    }
}
