/*
 * Static date and string helpers: a compact current-date stamp, a blank check, and a table of
 * display date patterns per locale filled once at class load.
 */
package net.syrorio.universalradio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtils {

  private static final Map<Locale, String> datePatterns = new HashMap<>();

  /**
   * Get formatted current date
   */
  public static String getCurrentDate() {
    // Eight digits, year then month then day, so stamps compare correctly as plain strings.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
        Locale.getDefault());
    return sdf.format(new Date());
  }

  /**
   * Check string for null or blank value
   */
  public static boolean isBlank(String str) {
    // Whitespace-only input counts as blank, so "  " returns true.
    return str == null || str.trim().equals("");
  }

  static {
    datePatterns.put(Locale.CHINA, "yyyy-MM-dd");
    datePatterns.put(Locale.TAIWAN, "yyyy-MM-dd");
    datePatterns.put(Locale.ENGLISH, "MMM d, yyyy");
    datePatterns.put(Locale.GERMAN, "dd.MM.yyyy");
    datePatterns.put(Locale.GERMANY, "dd.MM.yyyy");
  }

}
