package com.dalvavex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

/**
 * The phone's call state (the player keeps quiet during a call), plus small resource and
 * parsing helpers the video screens share.
 */
public class CallStateUtil {

    /** -1 until a listener has reported a state. */
    private static volatile int callState = -1;

    /**
     * Registers the listener for call state changes. Call on a thread with a Looper (the main
     * thread): the listener's callbacks come on it.
     */
    public static void addListener(PhoneStateListener listener) {
        Context context = AppContextHolder.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /** Called by the registered listener with TelephonyManager.CALL_STATE_*. */
    public static void setCallState(int state) {
        callState = state;
    }

    /**
     * True while a call rings or is going on. Before the listener has reported, the state is read
     * from the TelephonyManager.
     */
    public static boolean isInCall(Context context) {
        int state = callState;
        if (state == -1) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            state = tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        }
        return state != TelephonyManager.CALL_STATE_IDLE;
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Resources res, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(colorId, null);
        }
        return res.getColor(colorId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Resources res, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(drawableId, null);
        }
        return res.getDrawable(drawableId);
    }

    public static Bitmap decodeResource(Resources res, int drawableId) {
        return BitmapFactory.decodeResource(res, drawableId);
    }

    public static void setImage(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void setImage(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /** The number in text, 0 when text is empty or not a number. */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
