package app.liveness.detect;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Device facts for the login's device info, the key wrap for the user's data, and frame helpers.
 */
public class SystemUtils {
    /**
     * The RSA key that wraps the user-data key. The face server's key is not in this project, so
     * a pair is made once at run time and only its public half is kept.
     */
    private static PublicKey serverPublicKey;

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "lgt=<longitude>,<latitude>" from the last known fix, or "" without permission or fix.
     */
    public static String getGpsLocation(Context context) {
        // Checked first because getLastKnownLocation throws SecurityException without the
        // permission.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is asked, so a fix from the network alone still gives "".
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Longitude comes first, for example "lgt=116.4,39.9".
        return location == null ? "" : "lgt=" + location.getLongitude() + "," + location.getLatitude();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No network, or one that is not connected, gives "NONE". Otherwise the result is the type
        // name, such as "WIFI".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static synchronized String encryptByRsa(Context context, byte[] data) throws Exception {
        // The key pair is made on the first call only. synchronized keeps two threads from each
        // making one.
        if (serverPublicKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            serverPublicKey = generator.generateKeyPair().getPublic();
        }
        // PKCS1 with a 1024-bit key takes at most 117 bytes (128 − 11). A 16-byte AES key fits.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, serverPublicKey);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static boolean isBase64String(String s) {
        try {
            Base64.decode(s, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Turns an NV21 frame a quarter turn counter-clockwise (270 degrees clockwise); the result is
     * height wide and width high.
     */
    public static byte[] rotateNv21(byte[] data, int width, int height) {
        // An NV21 frame has width × height Y bytes, then width × height / 2 interleaved VU bytes.
        // A 4 × 2 frame is 12 bytes.
        byte[] out = new byte[data.length];
        int i = 0;
        // Output row r of the Y plane is input column width − 1 − r, read top to bottom.
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        int frame = width * height;
        // x steps by 2 so each VU pair moves together and V stays before U. This needs an even
        // width: for width 4, x is 2 and then 0.
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = data[frame + y * width + x];
                out[i++] = data[frame + y * width + x + 1];
            }
        }
        return out;
    }

    public static byte[] readFileBytes(String path) throws IOException {
        // Reads the whole file into memory.
        return Files.readAllBytes(new File(path).toPath());
    }
}
