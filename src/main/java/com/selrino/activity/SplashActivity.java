/*
 * Launch screen that fetches remote settings, stores them, and then hands over to MainActivity.
 * onCreate wires the views and, behind AppComponent flags, crash reporting, analytics and a push
 * topic, then calls loadSettings. loadSettings shows a refresh spinner while a SettingsFetcher
 * runs. On success the result is saved through RemoteConfigPrefs and the main screen opens. On an
 * error code starting with "Error", or with no network, a toast and an indefinite snackbar offer
 * to relaunch the app; any other error still opens the main screen. A relaunch made after settings
 * were saved on an earlier run comes back through onActivityResult, which then opens the main
 * screen.
 */
package com.selrino.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selrino.R;

import net.syrorio.universalradio.api.ConfigService;
import net.syrorio.universalradio.api.RadioApiFactory;
import net.syrorio.universalradio.api.Settings;
import net.syrorio.universalradio.api.SettingsFetcher;
import net.syrorio.universalradio.common.AppComponent;
import net.syrorio.universalradio.preferences.RemoteConfigPrefs;
import net.syrorio.universalradio.model.RadioConfig;
import net.syrorio.universalradio.util.AnalyticsTracker;
import net.syrorio.universalradio.util.AppInfo;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SplashActivity extends BaseActivity implements AppComponent {

    private Context context;
    private Activity activity;
    RemoteConfigPrefs settingsStore;
    private SwipeRefreshLayout progressBar;
    private RelativeLayout splashLayout;
    private Settings settings;
    private ImageView logoView;

    /**
     * Set in onCreate from whether settings were already saved; when true, restartApp launches for
     * a result with request code 999.
     */
    boolean useActivityResult;
    boolean openMainAfterSave;


    /**
     * Relaunches the app through the package's own launch intent. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities stacked above an existing instance of the launcher activity.
     */
    private void restartApp(Activity activity) {
        Intent i = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        // getLaunchIntentForPackage may return null, so the flag is only added to a real intent.
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (useActivityResult) {
            activity.startActivityForResult(i, 999);
        } else {
            activity.startActivity(i);
        }
    }

    private void loadSettings() {
        // The config endpoint interface is turned into a working client by the Retrofit instance
        // from the factory.
        ConfigService configService = RadioApiFactory.createRetrofit().create(ConfigService.class);
        SettingsFetcher settingsFetcher = new SettingsFetcher(configService, this,
                getApplicationContext());
        settingsFetcher.setListener(new SettingsFetcher.Listener() {
            @Override
            public void onSettingsLoaded(Settings result) {
                // settings must be assigned before saveSettings, which reads it straight away.
                settings = result;
                saveSettings();
                openMainActivity();
                Log.e("SplashActivity", "Settings successful");
            }

            @Override
            public void onError(String code) {
                // The spinner is stopped first, so the error state is not shown under a running
                // refresh indicator.
                progressBar.setRefreshing(false);
                Log.e("SplashActivity", code);
                boolean noConnection = !AppInfo.isNetworkAvailable(SplashActivity.this);
                // Example: code "Error 500" with a network connection shows the restart prompt; a
                // code without the "Error" prefix and with a connection skips the prompt and opens
                // the main screen.
                if (code.startsWith("Error") | noConnection) {
                    Toast.makeText(SplashActivity.this,
                            getString(R.string.internet_connection_fail), Toast.LENGTH_LONG).show();
                    Snackbar snackbar = Snackbar
                            .make(splashLayout, getString(R.string.restart_app_msg), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.color_orange));
                    View snackbarView = snackbar.getView();
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    // Allows the long restart message to wrap to four lines rather than being cut
                    // short by the snackbar's default line limit.
                    textView.setMaxLines(4);

                    snackbar.setAction(getString(R.string.restart_app), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            restartApp(SplashActivity.this);
                        }
                    });
                    snackbar.show();
                } else {
                    openMainActivity();
                }
            }
        });
        // The request is launched first and the spinner turned on afterwards; both listener
        // callbacks are responsible for turning it off again.
        settingsFetcher.fetchSettings();
        progressBar.setRefreshing(true);
    }


    /**
     * finish removes the splash from the back stack, so Back on the main screen does not return
     * here. overridePendingTransition is called after finish so the slide applies to this switch.
     */
    private void openMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        progressBar.setRefreshing(false);
    }

    /**
     * Copies the fetched config list into one RadioConfig and persists it. NoOfConfig records the
     * list size, but each pass writes into the same object. After the loop it holds the fields of
     * the last entry: with three entries the count is 3 and the URLs come from index 2. An empty
     * list stores a count of 0 and no fields.
     */
    private void saveSettings() {

        RadioConfig radioConfig = new RadioConfig();
        radioConfig.setNoOfConfig(settings.getConfig().size());

        for (int i = 0; i < settings.getConfig().size(); i++) {
            radioConfig.setRadioName(settings.getConfig().get(i).getRadioName());
            radioConfig.setLogoUrl(settings.getConfig().get(i).getLogoUrl());
            radioConfig.setStreamUrl(settings.getConfig().get(i).getStreamUrl());
            radioConfig.setWebsiteUrl(settings.getConfig().get(i).getWebsite());
            radioConfig.setFacebookUrl(settings.getConfig().get(i).getFacebook());
            radioConfig.setFacebookGroupUrl(settings.getConfig().get(i).getFacebookGroup());
            radioConfig.setTwitterUrl(settings.getConfig().get(i).getTwitter());
            radioConfig.setInstagramUrl(settings.getConfig().get(i).getInstagram());
            radioConfig.setGooglePlusUrl(settings.getConfig().get(i).getGooglePlus());
            radioConfig.setPinterestUrl(settings.getConfig().get(i).getPinterest());
            radioConfig.setPeriscopeUrl(settings.getConfig().get(i).getPeriscope());
            radioConfig.setLinkedinUrl(settings.getConfig().get(i).getLinkedin());
            radioConfig.setYoutubeUrl(settings.getConfig().get(i).getYoutube());
            radioConfig.setWhatsappNo(settings.getConfig().get(i).getWhatsApp());
            radioConfig.setMixcloudUrl(settings.getConfig().get(i).getMixcloud());

            radioConfig.setAppVersion(settings.getConfig().get(i).getAppVersion());
        }

        // Saved with the application context captured in onCreate, so the stored config does not
        // depend on this activity's lifetime.
        settingsStore.saveConfig(context, radioConfig);


        if (openMainAfterSave) openMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // For request code 13, RESULT_OK continues to the main screen and RESULT_CANCELED only
        // shows a toast. Any other result code leaves the splash in place.
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                openMainActivity();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Canceled (RESULT_CANCELED)",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // 999 is the request code used by restartApp
        if (requestCode == 999) {
            openMainActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every view lookup would return
        // null.
        setContentView(R.layout.activity_splash);

        activity = SplashActivity.this;
        context = getApplicationContext();

        splashLayout = findViewById(R.id.splash_screen);
        logoView = findViewById(R.id.animLogo);

        progressBar = findViewById(R.id.progressBar);
        progressBar
                .setColorSchemeResources(R.color.colorL1, R.color.colorL2, R.color.colorL3, R.color.color_orange);

        settingsStore = RemoteConfigPrefs.getInstance(context);
        // Read before loadSettings saves new settings, so this reflects whether an earlier run had
        // already stored them.
        useActivityResult = settingsStore.isSettingsSaved();

        // Each optional service is switched on by a compile-time constant in AppComponent.
        if (AppComponent.CRASH_REPORTING_ENABLED) {
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        }

        if (AppComponent.ANALYTICS_ENABLED) {
            AnalyticsTracker.getInstance(SplashActivity.this)
                    .trackPageVisit(SplashActivity.class);
        }

        if (AppComponent.FIREBASE_MESSAGING_ENABLED) {
            // Subscribes this device to the named messaging topic, so pushes sent to that topic
            // reach it.
            FirebaseMessaging.getInstance()
                    .subscribeToTopic("fcm_selrino");
        }

        //Load new settings
        loadSettings();
    }
}
