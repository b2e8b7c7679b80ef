// Stand-in for SquareCamera (not served by any registry): decodes an image file scaled down to about a requested size.
package com.desmond.squarecamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
    /** Decodes path with the largest power-of-two sample size that keeps both sides at least reqWidth x reqHeight; null if it can't be read. */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= Math.max(reqWidth, 1)
                && options.outHeight / (sample * 2) >= Math.max(reqHeight, 1)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
