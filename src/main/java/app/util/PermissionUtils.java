/*
 * Runtime permission checks through Context.checkSelfPermission.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Returns true only when every listed permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The denied permissions, one a line; empty when all are granted.
     */
    public static String getDeniedMessage(Activity activity, String[] perms) {
        StringBuilder message = new StringBuilder();
        for (String perm : perms) {
            if (!hasPermissions(activity, perm)) {
                // Each denied name ends with a newline, so a non-empty result has a trailing line
                // break.
                message.append(perm).append('\n');
            }
        }
        return message.toString();
    }
}
