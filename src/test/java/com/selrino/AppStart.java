package com.selrino;

import android.app.Activity;
import android.content.Intent;

import com.selrino.activity.SplashActivity;

import net.syrorio.universalradio.RadioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test: starts the station stand-in, then the launcher
 * activity under Robolectric, and follows the app for a bounded time, printing each screen's
 * texts and writing its picture to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final long RUN_MILLIS = 15000;

    @Test
    public void start() throws Exception {
        AppHost.startStation();
        RadioService service = AppHost.attachService();
        Intent launch = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(screen);
        long end = System.currentTimeMillis() + RUN_MILLIS;
        while (System.currentTimeMillis() < end) {
            AppHost.idle(200);
            AppHost.deliverServiceStarts(service);
            Activity next = AppHost.launchNext();
            if (next != null) {
                screen = next;
                AppHost.idle(1000);
                show(screen);
            }
        }
        show(screen);
        AppHost.stopStation();
    }

    private static int count;

    private static void show(Activity activity) throws Exception {
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + AppHost.texts(activity));
        System.out.println("   picture: " + AppHost.screenshot(activity, name));
    }
}
