/*
 * Opens the About screen from the main options list against the shared station and checks its
 * text, contact rows and icons, hidden ad and back button. It also checks the activities started
 * by a text link and by the Email, Website and Rate rows.
 */
package com.selrino.activity.about;

import static app.adapter.OptionsAdapterTest.main;
import static app.adapter.OptionsAdapterTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrino.AppHost;
import com.selrino.R;

import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncherTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Removes the next started activity without waiting, unlike the polling helper in
     * SplashActivityTest.
     */
    private static Intent next() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    @Test
    public void aboutShowsItsPageAndOpensItsLinks() throws Exception {
        AppHost.reset();
        AppHost.startStation();
        AppHost.attachService();
        // Sets up the org.browser package that the Website row's intent is later expected to
        // target.
        CustomTabLauncherTest.app("org.browser", true);
        tap(main(), "About Us");
        Activity about = AppHost.launchNext();
        View root = about.getWindow().getDecorView();
        // Lets pending main-thread work run for 100 ms before the text and contact list are read.
        AppHost.idle(100);
        TextView text = about.findViewById(R.id.about_text);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(4, links.length);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // Calls the second span's click directly; the activity it starts carries that span's URL
        // as its data.
        links[1].onClick(text);
        assertEquals("https://selrino.example.org/schedule", next().getDataString());
        assertTrue(AppHost.texts(about).containsAll(java.util.Arrays.asList("Version 1.0.2",
                "Email", "contact@selrino.example.org", "Website", "selrino.example.org")));
        ViewGroup contacts = about.findViewById(R.id.rvContactItems);
        assertEquals(R.drawable.ic_mail_outline_black_24dp, shadowOf(((ImageView) contacts.getChildAt(0)
                .findViewById(R.id.contact_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_web_black_24dp, shadowOf(((ImageView) contacts.getChildAt(1)
                .findViewById(R.id.contact_icon)).getDrawable()).getCreatedFromResId());
        tap(root, "Email");
        // The email row starts a wrapper intent whose EXTRA_INTENT holds the SENDTO mail intent.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@selrino.example.org", mail.getDataString());
        tap(root, "Website");
        Intent site = next();
        assertEquals("org.browser", site.getPackage());
        // The row shows the bare host, while the started intent carries it with an http scheme.
        assertEquals("http://selrino.example.org", site.getDataString());
        tap(root, "Rate");
        assertEquals("https://play.google.com/store/apps/details?id=com.selrino", next().getDataString());
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
        about.findViewById(R.id.ImgBtnBack).performClick();
        assertTrue(about.isFinishing());
    }
}
