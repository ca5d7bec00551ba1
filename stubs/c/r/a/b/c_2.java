// Stand-in for an outside helper that MainActivity calls once after setContentView, known only by its obfuscated name (its library and job are not identifiable): it does nothing.
package c.r.a.b;

import android.app.Activity;

public class c_2 {
    public static void a(Activity activity) {
    }
}
