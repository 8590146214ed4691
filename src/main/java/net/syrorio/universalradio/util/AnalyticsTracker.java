/*
 * Logs screen visits to Firebase Analytics through one shared instance bound to the first Context
 * given.
 */
package net.syrorio.universalradio.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

  private static AnalyticsTracker instance;

  /**
   * Get current instance (Singleton)
   */
  public static AnalyticsTracker getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsTracker(context);
    }
    return instance;
  }

  private FirebaseAnalytics analytics;

  private AnalyticsTracker(Context context) {
    // get firebase instance
    analytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * Track app screens
   */
  public void trackPageVisit(Class<?> item) {
    // prepare bundle
    Bundle bundle = new Bundle();
    // Only the simple class name is sent, so a screen class MainActivity is logged as
    // "MainActivity" under the PAGE_VISIT event, and same-named classes in different packages
    // report alike.
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
        item.getSimpleName());
    // send Event
    analytics.logEvent("PAGE_VISIT", bundle);
  }
}
