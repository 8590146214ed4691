/*
 * Wraps one private SharedPreferences file named prefAppSettings; every helper instance reads and
 * writes that same file, so values persist across instances and app launches.
 */
package net.syrorio.universalradio.util;

import android.content.Context;
import android.content.SharedPreferences;

import net.syrorio.universalradio.common.AppComponent;

public class PreferencesHelper implements AppComponent {

  private SharedPreferences prefs;

  public PreferencesHelper(Context context) {
    prefs = context.getSharedPreferences("prefAppSettings",
        Context.MODE_PRIVATE);
  }

  public String getString(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public void putInt(String key, int value) {
    // apply() makes the new value visible in memory at once and writes it to disk asynchronously.
    prefs.edit().putInt(key, value).apply();
  }

  public void putBoolean(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  /**
   * Missing keys read as false here and as 0 in getInt.
   */
  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  public int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  public void putString(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }
}
