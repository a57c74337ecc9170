/*
 * Lists device kinds with numeric ids and maps identifiers back to them, falling back to unknown
 * whenever nothing matches.
 */
package com.eldalix.ttm.backend.common.tasks.xmpp;

public enum DeviceType {
    unknown(0),
    iPhone(1),
    iPod(2),
    iPad(3),
    mac(4),
    android(5),
    androidTablet(6),
    webDevice(9),

    ;

    public final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public static DeviceType fromIdString(String hashOfPublicKeyAndDeviceType) {
        DeviceType type = unknown;
        // Takes the piece after the first "__", so "abc__5" gives "5". A string without "__"
        // throws ArrayIndexOutOfBoundsException here, outside the try.
        String deviceTypeId = hashOfPublicKeyAndDeviceType.split("__")[1];

        try {
            // A non-numeric id goes to the catch, and an unlisted number such as 7 or 0 matches no
            // case, so both return unknown.
            switch (Integer.parseInt(deviceTypeId)) {
                case 1:
                    type = iPhone;
                    break;
                case 2:
                    type = iPod;
                    break;
                case 3:
                    type = iPad;
                    break;
                case 4:
                    type = mac;
                    break;
                case 5:
                    type = android;
                    break;
                case 6:
                    type = androidTablet;
                    break;
                case 9:
                    type = webDevice;
                    break;
            }
        } catch (Exception e) {
            //ignore
        }

        return type;
    }

    /**
     * The device type named by a JID resource, e.g. "android"; any other resource gives unknown.
     */
    public static DeviceType fromResource(String resource) {
        for (DeviceType type : values()) {
            if (type.name().equalsIgnoreCase(resource)) {
                return type;
            }
        }
        return unknown;
    }

    public int getValue() {
        return value;
    }
}
