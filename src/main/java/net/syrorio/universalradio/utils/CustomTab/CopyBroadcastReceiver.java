package net.syrorio.universalradio.utils.CustomTab;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * The custom tab's "copy link" action: the tab sends the page address as the intent's data, and
 * it is put on the clipboard.
 */
public class CopyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getDataString();
        if (url == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("Link", url));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }
}
