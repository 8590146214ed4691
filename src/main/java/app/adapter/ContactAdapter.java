/*
 * Binds a list of Station entries to contact rows and reacts to taps on them. onCreateViewHolder
 * inflates item_contact and ViewHolder caches the icon, name and value views. onBindViewHolder
 * fills those views from the Station and sets a click listener that hands the item to open. open
 * picks the action by the exact name: "Email" starts a mail chooser from context, "Website" passes
 * the url to CustomTabLauncher with activity, and any other name does nothing.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrino.R;

import java.util.List;

import net.syrorio.universalradio.model.Station;
import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncher;

/**
 * The About screen's contact list. Each Station holds a contact's name, its value (url) and its
 * icon id. A tap on "Email" writes a mail, a tap on "Website" opens the site.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Used only to start the mail chooser; the custom tab is opened from activity instead.
     */
    private final Context context;
    private final Activity activity;
    /**
     * Held by reference, not copied. A null list shows zero rows, because getItemCount returns 0
     * and onBindViewHolder is then never called.
     */
    private final List<Station> items;

    public ContactAdapter(Context context, Activity activity, List<Station> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView value;

        /**
         * Looks the three views up once per holder, so binding a recycled row does not search the
         * view tree again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.contact_icon);
            name = itemView.findViewById(R.id.contact_name);
            value = itemView.findViewById(R.id.contact_value);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the anonymous listener can capture it; the listener is replaced on every bind,
        // so a recycled row always opens the item it currently shows.
        final Station item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.name.setText(item.getName());
        holder.value.setText(item.getUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void open(Station item) {
        // Matching is exact and case-sensitive, so a name of "email" or "E-mail" falls through and
        // the tap does nothing.
        if ("Email".equals(item.getName())) {
            // The value is appended unchanged after "mailto:", so it must be a bare address;
            // ACTION_SENDTO with a mailto uri offers only apps that handle mail.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.getUrl()));
            Intent chooser = Intent.createChooser(mail, "Send mail");
            // The context may be the application context, which needs a new task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else if ("Website".equals(item.getName())) {
            CustomTabLauncher.openCustomTab(activity, item.getUrl());
        }
    }
}
