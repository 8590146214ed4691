/*
 * Keeps one process-wide manager that initializes the mobile ads SDK with the app ad id, then
 * loads banners into the views it is given and shows or hides them by load result. The first
 * Context passed to getInstance is used for initialization; later contexts are ignored.
 */
package net.syrorio.universalradio.util;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.selrino.R;

public class AdManager {

  private static AdManager instance;
  private AdView adView;
  private boolean adsDisabled = false;

  private AdManager(Context context) {
    MobileAds.initialize(context, context.getResources().getString(R.string.app_ad_id));
  }

  /**
   * Get current instance (Singleton)
   */
  public static AdManager getInstance(Context context) {
    if (instance == null) {
      instance = new AdManager(context);
    }
    return instance;
  }

  /**
   * Get instance of banner ad
   */
  public AdView getAdView() {
    return adView;
  }

  /**
   * Prepare AdView banner
   */
  public void loadBanner(final AdView adView) {
    // When ads are disabled the banner is hidden and never requested, and the stored banner is
    // left unchanged.
    if (adsDisabled) {
      adView.setVisibility(View.GONE);
    } else {
      this.adView = adView;
      adView.loadAd(new AdRequest.Builder().build());
      // Visibility follows the outcome: a failed load hides the banner, a successful one shows it.
      adView.setAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int i) {
          super.onAdFailedToLoad(i);
          adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
          super.onAdLoaded();
          adView.setVisibility(View.VISIBLE);
        }
      });
    }
  }

}
