package com.selrino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selrino.AppHost;
import com.selrino.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @Test
    public void launcherActivityShowsItsLayout() {
        Intent launch = AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertTrue(splash.findViewById(R.id.splash_screen).isShown());
        assertTrue(splash.findViewById(R.id.animLogo).isShown());
    }
}
