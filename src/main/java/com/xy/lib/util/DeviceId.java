/*
 * Creates two identifiers and persists them in the device_id.xml preferences file: a device UUID
 * and an install id. The first constructor call in a process loads them, or generates and commits
 * them when they are absent. Later instances reuse the static values, which the getters read.
 */
package com.xy.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.xy.lib.AppContext;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {
    protected static volatile UUID uuid;
    protected static volatile String installId;

    public DeviceId() {
        // The checks run again under the class lock, so concurrent constructors generate each id
        // at most once, and the volatile fields make the result visible to other threads.
        if (uuid == null || installId == null) {
            synchronized (DeviceId.class) {
                SharedPreferences sharedConfig = AppContext.context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
                if (uuid == null) {
                    String id = sharedConfig.getString("device_id", null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(AppContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Derive the id from ANDROID_ID, except for a missing value or the value "9774d56d682e549c", which get a random UUID
                        try {
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes gives the same UUID for the same ANDROID_ID,
                                // so if the preferences file is cleared, the same device id is
                                // rebuilt.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                uuid = UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        if (uuid != null) {
                            // Committed synchronously, so the id is on disk before the constructor
                            // continues.
                            sharedConfig.edit().putString("device_id", uuid.toString()).commit();
                        }
                    }
                }

                if (StringUtils.isEmpty(installId)) {
                    installId = sharedConfig.getString("install_id", null);
                    if (installId == null) {
                        StringBuilder sb = new StringBuilder();
                        // The install id is the encoded current time followed by five random
                        // characters, at least two of them digits.
                        sb.append(currentTimeToken());
                        sb.append(randomString(false, 5));
                        // Text longer than 40 characters is cut to its first 39.
                        if (sb != null && sb.toString().length() > 40) {
                            installId = sb.toString().substring(0, 39);
                        } else if (sb != null) {
                            installId = sb.toString();
                        }
                        sharedConfig.edit().putString("install_id", installId).commit();
                    }
                }
            }
        }
    }

    public String getDeviceId() {
        return uuid == null ? "unknown" : uuid.toString();
    }

    public String getInstallId() {
        return installId == null ? "unknown" : installId;
    }

    /**
     * Retries until the result holds at least two digits, so length must be at least 2 or the loop
     * never ends. With digit true, every character is a digit.
     */
    public String randomString(boolean digit, int length) {
        String seed = digit ? "1234567890" : "1234567890abcdefghijkmnopqrstuvwxyz";
        String result;
        int len = seed.length();
        boolean again;
        do {
            result = "";
            int digitNum = 0;
            for (int i = 0; i < length; i++) {
                // Math.random() is below 1, so x stays within 0 to len - 1.
                int x = (int) Math.floor((Math.random() * len));
                char c = seed.charAt(x);
                if ('0' <= c && c <= '9') {
                    digitNum += 1;
                }
                result += seed.charAt(x);
            }
            again = digitNum < 2;
        } while (again);
        return result;
    }

    private String currentTimeToken() {
        String time = String.valueOf(System.currentTimeMillis());
        String random = com.xy.lib.ByteEncoder.encode(time.getBytes());
        return random;
    }
}
