/*
 * Shows OptionItem entries as rows and dispatches each tap by the item's type string. open
 * compares the type with the three TYPE constants. Recent tracks start a CoverArtFetcher whose
 * main-thread callback shows a newest-first list or a message. Sleep timer shows the SLEEP_MINUTES
 * choices and then binds RadioService to start playback for that many milliseconds. About launches
 * AboutUsActivity, and any other type sends the item's url to a custom tab. The recent-tracks
 * dialogs are skipped once the activity is finishing.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selrino.R;
import com.selrino.activity.about.AboutUsActivity;

import java.util.ArrayList;
import java.util.List;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.api.streaminfo.CoverArtFetcher;
import net.syrorio.universalradio.data.coverart.model.CoverArtResponse;
import net.syrorio.universalradio.data.coverart.model.CoverArtResult;
import net.syrorio.universalradio.model.OptionItem;
import net.syrorio.universalradio.util.ActivityLauncher;
import net.syrorio.universalradio.util.AppLogger;
import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncher;

/**
 * The main screen's option grid. A tap opens the option: Recent Tracks and Sleep Timer show a
 * dialog, About opens the About screen, every other entry opens its link in a custom tab.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

    /**
     * Log tag "OptionsAdapter", taken from the class name.
     */
    private static final String TAG = OptionsAdapter.class.getSimpleName();

    /**
     * Compared with OptionItem.getType() through equals, so spelling and case must match exactly;
     * any other value, null included, is opened as a link.
     */
    static final String TYPE_RECENT_TRACKS = "recent_tracks";
    static final String TYPE_SLEEP_TIMER = "sleep_timer";
    static final String TYPE_ABOUT = "about";

    /**
     * Sleep timer choices, in minutes.
     */
    static final int[] SLEEP_MINUTES = {15, 30, 45, 60, 90, 120};

    /**
     * Serves as the dialog context, the launch source and the owner of the service binding.
     */
    private final AppCompatActivity activity;
    private final List<OptionItem> items;

    public OptionsAdapter(AppCompatActivity activity, List<OptionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.option_icon);
            title = itemView.findViewById(R.id.option_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured by the click listener, which is set again on every bind so recycled rows open
        // the right item.
        final OptionItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.icon.setImageResource(item.getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound from it.
        return items == null ? 0 : items.size();
    }

    private void open(OptionItem item) {
        // A null type matches none of the constants and reaches the custom-tab branch.
        String type = item.getType();
        if (TYPE_RECENT_TRACKS.equals(type)) {
            showRecentTracks();
        } else if (TYPE_SLEEP_TIMER.equals(type)) {
            showSleepTimerDialog();
        } else if (TYPE_ABOUT.equals(type)) {
            ActivityLauncher.getInstance().launch(activity, AboutUsActivity.class, false);
        } else {
            CustomTabLauncher.openCustomTab(activity, item.getUrl());
        }
    }

    /**
     * Lists the tracks the stream-info address reports, newest first. An error or an empty list
     * is said in the dialog, never shown as an empty list.
     */
    private void showRecentTracks() {
        // A new fetcher is made for each tap, and each fetch runs on its own thread. The callbacks
        // arrive on the main thread, so building dialogs there is allowed.
        CoverArtFetcher fetcher = new CoverArtFetcher(activity);
        fetcher.setListener(new CoverArtFetcher.Listener() {
            @Override
            public void onCoverArt(CoverArtResponse response) {
                // Example: results A, B, C arrive oldest first. Each one is inserted at index 0,
                // so the list ends as C, B, A.
                List<String> tracks = new ArrayList<>();
                // A null response leaves the list empty and ends in the "No recent tracks"
                // message.
                if (response != null) {
                    for (CoverArtResult result : response.getResults()) {
                        CoverArtResult.Track track = result.getTrack();
                        // The list runs oldest first, so each entry goes to the top.
                        tracks.add(0, track.getTrackName() + " - " + track.getArtistName());
                    }
                }
                // This message is shown before the finishing check below, but showMessage repeats
                // that check itself.
                if (tracks.isEmpty()) {
                    showMessage("Recent Tracks", "No recent tracks are listed.");
                    return;
                }
                if (activity.isFinishing()) {
                    // The answer came after the screen closed; there is nothing to show it on.
                    return;
                }
                // setItems gets a null listener, so tapping a row only dismisses the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle("Recent Tracks")
                        .setItems(tracks.toArray(new String[0]), null)
                        .setPositiveButton(R.string.close, null)
                        .show();
            }

            @Override
            public void onError(String error) {
                AppLogger.error(TAG, "Recent tracks: " + error);
                // The error detail goes only to the log; the user sees fixed text.
                showMessage("Recent Tracks", "The recent tracks could not be loaded.");
            }
        });
        fetcher.fetchCoverArt();
    }

    private void showMessage(String title, String message) {
        // A finishing activity cannot host a new dialog window, so the message is dropped
        // silently.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private void showSleepTimerDialog() {
        // Labels are built in SLEEP_MINUTES order, so the tapped index maps straight back: index 2
        // reads "45 minutes" and starts 45.
        String[] labels = new String[SLEEP_MINUTES.length];
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            labels[i] = SLEEP_MINUTES[i] + " minutes";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sleep_timer)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSleepTimer(SLEEP_MINUTES[which]);
                    }
                })
                .show();
    }

    /**
     * Binds RadioService just long enough to start its countdown (which starts the stream when it
     * is stopped).
     */
    private void startSleepTimer(final int minutes) {
        // The connection unbinds itself on its first connect, so the binding lasts for one call
        // only.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof RadioService.LocalBinder) {
                    RadioService radioService = ((RadioService.LocalBinder) binder).getService();
                    // 45 minutes gives 45 * 60 * 1000L = 2,700,000 ms; the long literal keeps the
                    // product in long arithmetic.
                    radioService.startPlayback(minutes * 60 * 1000L);
                } else {
                    AppLogger.error(TAG, "Sleep timer: RadioService did not bind");
                }
                // Reached in both branches, so a binder of another type is still released.
                activity.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AppLogger.debug(TAG, "Sleep timer: RadioService disconnected");
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running, so a timer can be set when
        // nothing is playing.
        activity.bindService(new Intent(activity, RadioService.class), connection,
                Context.BIND_AUTO_CREATE);
    }
}
