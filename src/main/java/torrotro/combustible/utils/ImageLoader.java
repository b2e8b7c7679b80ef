package torrotro.combustible.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Loads images from their addresses into image views, keeping them in a memory cache shared by
 * every loader of the app.
 */
public class ImageLoader {

    private static LruCache memoryCache;
    private static Picasso picasso;

    public ImageLoader(Context context) {
        synchronized (ImageLoader.class) {
            if (picasso == null) {
                Context app = context.getApplicationContext();
                memoryCache = new LruCache(app);
                picasso = new Picasso.Builder(app).memoryCache(memoryCache).build();
            }
        }
    }

    public void DisplayImage(String url, ImageView imageView) {
        picasso.load(url).into(imageView);
    }

    public void clearCache() {
        memoryCache.clear();
    }
}
