/*
 * Starts another activity from a given one through one shared, lazily created instance, optionally
 * finishing the caller so it leaves the back stack.
 */
package net.syrorio.universalradio.util;

import android.app.Activity;
import android.content.Intent;

import net.syrorio.universalradio.common.AppComponent;

public class ActivityLauncher implements AppComponent {

  private static ActivityLauncher instance;

  /**
   * Get class instance
   */
  public static ActivityLauncher getInstance() {
    if (instance == null) {
      instance = new ActivityLauncher();
    }
    return instance;
  }

  /**
   * Launch new activity
   */
  public void launch(Activity activity, Class<?> mActivity, boolean killThis) {
    // Explicit intent: the target is the given activity class, not an action resolved by the
    // system.
    Intent intent = new Intent(activity, mActivity);
    activity.startActivity(intent);
    if (killThis) {
      activity.finish();
    }
  }

}
