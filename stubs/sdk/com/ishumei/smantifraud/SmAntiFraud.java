/*
 * Stand-in for the ishumei SmAntiFraud device-fingerprint SDK (not served by any registry; its
 * service can't be had). It keeps one random device id for the install, which the app sends as a
 * request header.
 */
package com.ishumei.smantifraud;

import java.util.UUID;

public class SmAntiFraud {

    private static String deviceId;

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            // Kept only in this static field, so each new process makes a new id.
            deviceId = "sm" + UUID.randomUUID().toString().replace("-", "");
        }
        return deviceId;
    }
}
