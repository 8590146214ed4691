package com.selrino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrino.activity.SplashActivity;

import net.syrorio.station.StationServer;
import net.syrorio.universalradio.RadioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: the station stand-in, the RadioService
 * that the app binds and starts, the activities it starts, and the loopers. Used by the start
 * command (AppStart) and the tests.
 */
public final class AppHost {

    private static StationServer station;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the station stand-in on its port; a running one is kept.
     */
    public static void startStation() throws Exception {
        if (station == null) {
            station = new StationServer(StationServer.DEFAULT_PORT);
            station.start();
        }
    }

    public static void stopStation() {
        if (station != null) {
            station.stop();
            station = null;
        }
    }

    /**
     * Clears the app's singletons, which would otherwise keep an earlier test's application.
     */
    public static void reset() throws Exception {
        for (String name : new String[]{"net.syrorio.universalradio.preferences.RemoteConfigPrefs",
                "net.syrorio.universalradio.preferences.AppSettingsPrefs",
                "net.syrorio.universalradio.util.AdManager",
                "net.syrorio.universalradio.util.AnalyticsTracker",
                "net.syrorio.universalradio.CountdownTimer"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Glide.tearDown();
    }

    /**
     * Creates RadioService and hands its binder to every bindService of it, as the system would.
     */
    public static RadioService attachService() {
        ServiceController<RadioService> controller = Robolectric.buildService(RadioService.class).create();
        RadioService service = controller.get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RadioService.class), service.onBind(null));
        return service;
    }

    /**
     * Runs the main looper and lets the app's other threads work, for about {@code millis} of both
     * real and looper time.
     */
    public static void idle(long millis) throws InterruptedException {
        waitFor(() -> false, millis);
    }

    /**
     * Drives the main looper until the condition holds or the time is up; false if it never held.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * Launches the next activity the app asked to start, or returns null when there is none.
     */
    public static Activity launchNext() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the launcher activity as a user does and returns the screen it opens.
     */
    public static Activity openFromLauncher() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        assertTrue(waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 10000));
        return launchNext();
    }

    /**
     * Hands each intent the app started the service with to its onStartCommand.
     */
    public static void deliverServiceStarts(RadioService service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Picks an item of the main screen's more menu, as a user does.
     */
    public static void menu(Activity main, int id) {
        main.findViewById(R.id.imgBtnMoreOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * The texts of the visible text views on the activity's screen, in layout order.
     */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window, at the display's size, into target/screens/NAME.png (needs
     * GraphicsMode NATIVE).
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
