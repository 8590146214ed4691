package net.syrorio.universalradio.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

  // Number of cells of the given dp width that fit into the screen width (rounded)
  public static int getColumnCount(Context context, float widthCellDP) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Example: 1080 px at density 3.0 is 360 dp; with 100 dp cells that gives 3.6.
    double value = (displayMetrics.widthPixels / displayMetrics.density / widthCellDP);
    // Adding 0.5 before the cast rounds to nearest, so 3.6 gives 4; cells wider than twice the
    // screen give 0.
    return (int) (value + 0.5);
  }

}
