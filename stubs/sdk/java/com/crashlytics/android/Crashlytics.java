package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Plain stand-in for the Crashlytics kit (not the SDK): a Kit that Fabric.with logs by name; no
 * crash is reported anywhere.
 */
public class Crashlytics extends Kit {
}
