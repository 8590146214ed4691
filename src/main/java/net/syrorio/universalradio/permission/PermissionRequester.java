package net.syrorio.universalradio.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions; the answer arrives in the activity's onRequestPermissionsResult.
 */
public class PermissionRequester {

    /**
     * The record-audio code of MainActivity.onRequestPermissionsResult, which reads the first
     * result: the audio permission heads Permissions.requiredPermissions.
     */
    public static final int REQUEST_CODE = 111;

    /**
     * With askAll the whole list is asked for as given, so the results keep the list's order;
     * otherwise only the permissions not yet granted are asked for.
     */
    public static void request(Activity activity, String[] permissions, boolean askAll) {
        String[] asked = permissions;
        if (!askAll) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            asked = missing.toArray(new String[0]);
        }
        if (asked.length == 0) {
            return;
        }
        ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
    }
}
