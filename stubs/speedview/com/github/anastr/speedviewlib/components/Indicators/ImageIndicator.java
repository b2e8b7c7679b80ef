// Stand-in for SpeedView (not served by any registry): the image a speedometer turns to show its speed (pointing up at mid speed).
package com.github.anastr.speedviewlib.components.Indicators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ImageIndicator {
    private final Drawable image;

    public ImageIndicator(Context context, int drawableRes) {
        image = ContextCompat.getDrawable(context, drawableRes);
    }

    public ImageIndicator(Context context, Bitmap bitmap) {
        image = new BitmapDrawable(context.getResources(), bitmap);
    }

    public Drawable getImage() {
        return image;
    }
}
