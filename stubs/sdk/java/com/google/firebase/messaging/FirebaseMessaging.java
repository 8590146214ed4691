package com.google.firebase.messaging;

import android.util.Log;

/**
 * Plain stand-in for the Firebase Messaging SDK (not the SDK): subscribes to nothing, only logs
 * each topic asked for under the tag "FirebaseMessaging".
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
    }
}
