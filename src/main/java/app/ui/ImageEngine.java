package app.ui;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Shows the photo picker's images from their local paths.
 */
public class ImageEngine implements com.luck.picture.lib.engine.ImageEngine {

    public static ImageEngine create() {
        return new ImageEngine();
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // The url is parsed as a Uri and shown as is, with no scaling or caching here.
        imageView.setImageURI(Uri.parse(url));
    }
}
