/*
 * Builds and shows one untitled dialog from a ShowInfo whose fields are reused as dialog data:
 * getTitle selects the dialog type, getHost the heading, getTime the message and getDuration an
 * optional icon resource. The button handlers then act on that type, writing rate-prompt state to
 * the app preferences, opening the store page or exiting the app.
 */
package net.syrorio.universalradio.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.selrino.R;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.common.AppComponent;
import net.syrorio.universalradio.model.ShowInfo;
import net.syrorio.universalradio.view.PfontTextView;

public class DialogHelper implements AppComponent {

    public static void show(Activity activity, ShowInfo showInfo, RadioService radioService){
        Dialog dialog = new Dialog(activity);
        // get preferences access
        PreferencesHelper preferencesHelper = new PreferencesHelper(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_interface);
        // The dialog can be cancelled by the user only when isLive() returns true.
        dialog.setCancelable(showInfo.isLive());
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Current window attributes are copied so that only width and height change when they are
        // applied at the end.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // handle elements
        ImageView icon = dialog.findViewById(R.id.dialog_icon);
        TextView title = (PfontTextView) dialog.findViewById(R.id.dialog_title);
        TextView note = dialog.findViewById(R.id.dialog_msg);
        Button btnYes = (MaterialButton) dialog.findViewById(R.id.btnYes);
        Button btnNo = (MaterialButton) dialog.findViewById(R.id.btnNo);
        // put data into dialog for display
        if (showInfo.getDuration() >= 1) {
            icon.setImageResource(showInfo.getDuration());
        } else {
            icon.setVisibility(View.GONE);
        }
        title.setText(showInfo.getHost());
        note.setText(showInfo.getTime());
        // handle button clicks
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type string picks the action; an unknown type makes Yes do nothing and
                // leaves the dialog open.
                switch (showInfo.getTitle()) {
                    case "dialog_type_rate":
                        AppInfo.openStorePage(activity);
                        // disable it forever
                        preferencesHelper.putBoolean("app_rate_disabled", true);
                        // close dialog
                        dialog.dismiss();
                        break;
                    case "dialog_type_update":
                        AppInfo.openStorePage(activity);
                        // close dialog
                        dialog.dismiss();
                        break;
                    case "dialog_type_exit":
                        // No dismiss here: closing is left to exitApp, which also receives the
                        // radio service.
                        AppInfo.exitApp(activity, radioService);
                        break;
                }
            }
        });
        // handle button clicks
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (showInfo.getTitle()) {
                    case "dialog_type_rate":
                        // save last dialog date
                        preferencesHelper.putString("app_rate_date", DateUtils.getCurrentDate());
                        // close dialog
                        dialog.dismiss();
                        break;
                    case "dialog_type_update":
                        // close dialog
                        dialog.dismiss();
                        break;
                    // No on any other type, including exit, only closes the dialog.
                    default:
                        // close dialog
                        dialog.dismiss();
                        break;
                }
            }
        });
        // show dialog
        dialog.show();
        // Width and height are applied after show(), once the window exists, so the wrap-content
        // size is what gets used.
        dialog.getWindow().setAttributes(lp);

    }

}
