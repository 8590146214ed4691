package net.syrorio.universalradio.common;

/**
 * App-wide switches for the crash reporting, analytics and push messaging paths.
 */
public interface AppComponent {
    boolean CRASH_REPORTING_ENABLED = true;
    boolean ANALYTICS_ENABLED = true;
    boolean FIREBASE_MESSAGING_ENABLED = true;
    boolean debugEnabled = true;
}
