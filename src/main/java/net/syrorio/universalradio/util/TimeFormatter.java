/*
 * Splits a count of seconds into clock fields and formats them as two-digit hours, minutes and
 * seconds.
 */
package net.syrorio.universalradio.util;

import java.util.Locale;

public class TimeFormatter {

  public static int getHours(long seconds) {
    // Hours wrap every 24, so 90061 seconds (one day plus 3661) gives 1, and formatClock gives
    // "01:01:01".
    return (int) (seconds / 3600 % 24);
  }

  public static int getMinutes(long seconds) {
    return (int) (seconds / 60 % 60);
  }

  public static String formatClock(long seconds) {
    int curHr = (int) (seconds / 3600 % 24);
    int curMin = (int) (seconds / 60 % 60);
    int curSec = (int) seconds % 60;
    // format the clock
    return String.format(Locale.US, "%02d:%02d:%02d", curHr, curMin, curSec);
  }

  /**
   * Same fields as formatClock separated by spaces, so 3661 gives "01 01 01".
   */
  public static String formatTimeSpaced(long seconds) {
    int curHr = (int) (seconds / 3600 % 24);
    int curMin = (int) (seconds / 60 % 60);
    int curSec = (int) seconds % 60;
    // format the clock separated by spaces
    return String.format(Locale.US, "%02d %02d %02d", curHr, curMin, curSec);
  }
}
