/*
 * Single-method callback through which a Bitmap result is handed to the caller.
 */
package net.syrorio.universalradio.util;

import android.graphics.Bitmap;

public interface BitmapCallback {

  void onBitmapLoaded(Bitmap bitmap);

}
