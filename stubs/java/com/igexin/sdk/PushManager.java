/*
 * Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager). The SDK connects to its
 * maker's push servers, which are not here. As the SDK does once initialize has run, it hands the
 * GTIntentService that the app registered its client id: an id made once per install and kept in the
 * stand-in's own preferences, delivered as the ACTION_CLIENT_ID Intent that GTIntentService documents
 * (started as a service, once the caller's main thread runs on).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (intentService != null) {
                    app.startService(new Intent(app, intentService)
                            .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                            .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId(app)));
                }
            }
        });
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /** The install's client id: 32 hex digits, made on the first start. */
    private static String clientId(Context app) {
        SharedPreferences prefs = app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
