// Stand-in for the Umeng push SDK's registrar (an outside service that no registry serves).
// Here the device is "registered" with a stable id: the MD5 hex digest (32 characters) of the
// device's Settings.Secure.ANDROID_ID, so the app's own device binding (POST device) can run.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;

public class UmengRegistrar {

    public static String getRegistrationId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
