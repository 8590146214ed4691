package net.syrorio.universalradio.utils.CustomTab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Turns a drawable resource into a Bitmap, for APIs that take only bitmaps.
 */
public class BitmapLoader {

    /**
     * Null for id 0 or a drawable that cannot be loaded. Bitmap drawables give their bitmap; any
     * other drawable (a vector, for example) is drawn onto a new bitmap of its intrinsic size.
     */
    public static Bitmap getBitmap(Context context, int drawableId) {
        if (drawableId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
