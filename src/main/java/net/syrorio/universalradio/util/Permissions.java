/*
 * Holds the runtime permissions to request, and static flags recording which were granted, all
 * starting false until set.
 */
package net.syrorio.universalradio.util;

import android.Manifest;

public class Permissions {
  public static String[] requiredPermissions = new String[]{
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.CALL_PHONE};
  public static boolean recordAudioGranted = false;
  public static boolean storageGranted = false;
  public static boolean callGranted = false;
}
