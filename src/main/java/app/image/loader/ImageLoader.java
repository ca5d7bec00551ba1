/*
 * Holds one app-wide ImageLoader built from an application context. Builder takes any Context and
 * keeps only its application context, build wraps it, and init publishes the result in the static
 * instance.
 */
package app.image.loader;

import android.content.Context;

/**
 * The app's image loader settings, made once at start.
 */
public class ImageLoader {
    /**
     * Null until init is called; a later init replaces it.
     */
    public static ImageLoader instance;
    public final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static void init(ImageLoader loader) {
        instance = loader;
    }

    public static class Builder {
        public final Context context;

        public Builder(Context context) {
            // Taking the application context keeps the loader from holding an Activity past its
            // life.
            this.context = context.getApplicationContext();
        }

        public ImageLoader build() {
            return new ImageLoader(context);
        }
    }
}
