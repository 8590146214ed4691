/*
 * About screen that shows bundled about.html as HTML with clickable links. It also appends a
 * version suffix to the layout's version label, lists an email row and a website row through
 * ContactAdapter, and shows a banner ad. The back and rate buttons share this activity as their
 * click listener, registered in onPostCreate after onCreate has found them. The banner's AdView is
 * paused, resumed and destroyed along with the activity; each of those calls is skipped when no
 * view was obtained.
 */
package com.selrino.activity.about;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selrino.R;
import com.selrino.activity.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.syrorio.universalradio.common.AppComponent;
import net.syrorio.universalradio.model.Station;
import net.syrorio.universalradio.util.AdManager;
import net.syrorio.universalradio.util.AnalyticsTracker;
import net.syrorio.universalradio.util.AppInfo;
import net.syrorio.universalradio.view.PfontTextView;

import app.adapter.ContactAdapter;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener,AppComponent {

    List<Station> contactItems;
    private Context context;
    private Activity activity;
    private AdView adView;
    ImageButton backButton;
    PfontTextView aboutText;
    TextView versionText;
    TextView rateButton;

    /**
     * Reads the whole about.html asset into a byte array and decodes it with the platform default
     * charset. If opening the asset fails, the zero-length buffer yields blank text instead of an
     * exception.
     */
    private String loadAboutHtml() {
        byte[] buffer = new byte[0];
        InputStream in = null;
        try {
            in = getAssets().open("about.html");

            // Read the entire asset into a local byte buffer.
            buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not reading failed, so the stream is closed on every path; errors
            // from close are only printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String(buffer);
    }

    private void setupContactList() {

        RecyclerView rvContacts = (RecyclerView) findViewById(R.id.rvContactItems);
        rvContacts.setLayoutManager(new LinearLayoutManager(context));

        contactItems = new ArrayList<>();

        // Station is used here as a generic row: a label, a value string from resources and an
        // icon drawable.
        contactItems.add(new Station(
                "Email",
                getString(R.string.contact_mail),
                R.drawable.ic_mail_outline_black_24dp
        ));

        contactItems.add(new Station(
                "Website",
                getString(R.string.website_host),
                R.drawable.ic_web_black_24dp
        ));

        ContactAdapter adapter = new ContactAdapter(context, activity, contactItems);
        rvContacts.setAdapter(adapter);
        // Leaves scrolling to an enclosing scrolling parent, so the two-row list does not scroll
        // on its own.
        rvContacts.setNestedScrollingEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The ids are compared against the two buttons registered in onPostCreate; clicks from any
        // other view are ignored.
        switch (v.getId()) {
            case R.id.rateButton:
                AppInfo.rateApp(AboutUsActivity.this);
                break;
            case R.id.ImgBtnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        setStatusBarColor();

        activity = AboutUsActivity.this;
        context = getApplicationContext();

        backButton = findViewById(R.id.ImgBtnBack);

        aboutText = findViewById(R.id.about_text);
        // On Android N and later the overload with flags is used, where 0 selects legacy parsing;
        // older versions only offer the one-argument form.
        Spanned spanned = null;
        //noinspection deprecation
        spanned = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Html.fromHtml(loadAboutHtml(), 0) :
                Html.fromHtml(loadAboutHtml());
        aboutText.setText(spanned);
        // Without LinkMovementMethod, the links in the rendered HTML would display but not respond
        // to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        versionText = findViewById(R.id.tv_version);
        // The suffix is appended to whatever text the layout gives the label; a label reading
        // "Version" becomes "Version 1.0.2".
        String version = versionText.getText() + " 1.0.2";
        versionText.setText(version);

        rateButton = findViewById(R.id.rateButton);

        setupContactList();

        if (AppComponent.ANALYTICS_ENABLED) {
            AnalyticsTracker.getInstance(AboutUsActivity.this)
                    .trackPageVisit(AboutUsActivity.class);
        }

        // The shared AdManager loads the banner into this layout's AdView. The adView field is
        // then taken back from the manager for the lifecycle calls below.
        AdManager adManager = AdManager.getInstance(context);
        adManager.loadBanner((AdView) findViewById(R.id.adView));
        adView = adManager.getAdView();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy so it stops its work while the activity
        // is still valid.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Registered here because onCreate has already assigned both buttons by this point in the
        // lifecycle.
        backButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
