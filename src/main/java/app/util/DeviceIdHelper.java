package app.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdHelper {

    /**
     * ANDROID_ID, or a random id kept in the preferences where the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Where ANDROID_ID is empty, a UUID is made once, stored under "deviceId", and returned on
        // every later call.
        if (TextUtils.isEmpty(id)) {
            id = PreferenceHelper.getString(context, "deviceId");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceHelper.putString(context, "deviceId", id);
            }
        }
        return id;
    }
}
