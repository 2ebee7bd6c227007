/*
 * Stand-in for FCM registration through Google Play services, which this host lacks (there
 * FirebaseMessaging.getToken() fails). register(context, token) leaves the token in Firebase
 * Messaging's own token store, as an earlier registration on a phone does, so getToken() answers it.
 */
package com.google.firebase.messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public final class FcmRegistration {
    private FcmRegistration() {
    }

    public static void register(Context context, String token) {
        FirebaseMessaging.clearStoreForTest(); // FirebaseMessaging opens its store again, seeing this token
        FirebaseApp app = FirebaseApp.getInstance();
        Context firebase = app.getApplicationContext(); // the context FirebaseMessaging keeps its store on
        new Store(firebase).saveToken("", Metadata.getDefaultSenderId(app), token, new Metadata(firebase).getAppVersionCode());
    }
}
