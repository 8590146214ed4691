/*
 * Shared base for the app's screens that links them to the running RadioService and switches
 * between a loading view and a no-data view. bindRadioService both starts and binds the service,
 * so the service keeps running after a screen unbinds. The bound instance arrives later in
 * onServiceConnected, so radioService is null until that callback runs. Subclasses call initViews
 * before the show and hide helpers; until then the views are null and the helpers skip them.
 */
package com.selrino.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selrino.R;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.preferences.AppSettingsPrefs;
import net.syrorio.universalradio.util.AppInfo;
import net.syrorio.universalradio.util.StatusBar;

public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    protected RadioService radioService;
    private Toolbar toolbar;
    private Context context;
    private Activity activity;
    private LinearLayout loadingView, noDataView;

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }


    protected void bindRadioService() {
        Intent intent = new Intent(this, RadioService.class);
        startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = BaseActivity.this;
        context = getApplicationContext();
        // The returned instance is discarded; the call only gets the shared settings instance in
        // place at the start of each screen's life.
        AppSettingsPrefs.getInstance();

    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("UpdateTimer", "onServiceConnected");
        // Only the service's in-process LocalBinder is accepted; any other binder type raises
        // IllegalArgumentException instead of a later ClassCastException.
        if (!(service instanceof RadioService.LocalBinder)) {
            throw new IllegalArgumentException();
        }
        RadioService.LocalBinder localBinder = (RadioService.LocalBinder) service;

        // On a repeated connection the first service instance is kept, so subclasses holding
        // radioService see the same object.
        if (radioService == null) {
            radioService = localBinder.getService();
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }


    public void hideLoadingAndNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        loadingView = findViewById(R.id.loadingView);
        noDataView = findViewById(R.id.noDataView);
    }

    public void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Zero insets let the toolbar's content start at the very left edge instead of after the
        // default inset.
        this.toolbar.setContentInsetsAbsolute(0, 0);
    }


    protected void setStatusBarColor() {
        // The colour is read from resources each time, so the status bar takes the app's
        // transparent colour on every screen that calls this.
        StatusBar.setColor(this, getResources().getColor(R.color.colorTransparent));
    }

    public void showNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
        // Called after both visibilities are set, and passed the application context stored in
        // onCreate rather than the activity.
        AppInfo.setupNoDataView(noDataView, context);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
