package com.ralrelio.troublemaker;

import android.content.Context;
import android.provider.Settings;

/**
 * The id of this device, under which the KpopRocks server keeps its ratings.
 */
public class DeviceId {

    /**
     * Since Android 8, ANDROID_ID differs per signing key and user.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
