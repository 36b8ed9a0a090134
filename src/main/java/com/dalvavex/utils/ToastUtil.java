/*
 * Shows a toast from any thread. On the main thread the toast is made and shown at once; elsewhere
 * the same step is posted to a handler on the main looper. The resource-id forms resolve the
 * string first, and every form does nothing for a null context.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that can be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtil {

    /**
     * The handler is bound to the main looper when the class loads, so it works whichever thread
     * first touches the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final CharSequence text, final int duration) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps a posted toast from holding the caller, such as an
        // activity, until it runs. The given context is used when getApplicationContext returns
        // null.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, duration).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, text, duration).show();
                }
            });
        }
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }
}
