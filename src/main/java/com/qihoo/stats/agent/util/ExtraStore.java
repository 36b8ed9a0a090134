package com.qihoo.stats.agent.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qihoo.sdk.device.DeviceId;
import com.qihoo.stats.agent.StatAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The common header of every upload: app key "k", version name "vn", the device fields (bo board,
 * br brand, co country, cp cpu abi, im Android ID, la language, lt time-zone offset in minutes,
 * lo locale, ma manufacturer, mf product, mo model, op network operator) and the app's fields
 * (u user id, tag, ch channel, ext extra tags, bg reported from the background). Fields set by the
 * app with updateField / updateExtraTag win over the built values.
 */
public class ExtraStore {

    /** Fields that change with every send; they do not make two headers different. */
    private static final String[] VOLATILE = {"tt", "aid", "if", "LIP", "noH", "pp", "er", "bg"};

    private static final JSONObject overrides = new JSONObject();
    private static volatile boolean background;

    /** full: also the network operator, which is read from the telephony service. */
    public static JSONObject buildHeader(Context context, String appKey, boolean full) {
        JSONObject h = new JSONObject();
        try {
            fillHeader(context, appKey, full, h);
        } catch (JSONException e) {
            LogUtil.error("ExtraStore", "header", e);
        }
        return h;
    }

    private static void fillHeader(Context context, String appKey, boolean full, JSONObject h) throws JSONException {
        h.putOpt("k", appKey);
        h.put("vn", ContextUtil.getVersionName());
        h.put("sv", StatAgent.VERSION);
        h.put("os", "android " + Build.VERSION.RELEASE);
        h.put("bo", Build.BOARD);
        h.put("br", Build.BRAND);
        h.put("co", Locale.getDefault().getCountry());
        h.put("cp", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        h.put("im", DeviceId.getId(context, DeviceId.IdType.AndroidID));
        h.put("la", Locale.getDefault().getLanguage());
        h.put("lt", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        h.put("lo", Locale.getDefault().toString());
        h.put("ma", Build.MANUFACTURER);
        h.put("mf", Build.PRODUCT);
        h.put("mo", Build.MODEL);
        if (full) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            h.put("op", tm == null ? "" : tm.getNetworkOperator());
        } else {
            h.put("op", "");
        }
        h.putOpt("u", ConfigStore.getString(context, "uid", null));
        h.putOpt("tag", ConfigStore.getString(context, "tag", null));
        h.putOpt("ch", StatAgent.getChannel(context));
        if (background) {
            h.put("bg", 1);
        }
        synchronized (overrides) {
            Iterator<String> keys = overrides.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                h.put(key, overrides.get(key));
            }
        }
    }

    /** Brings the app's fields of an existing header up to date. */
    public static void updateHeader(Context context, String appKey, JSONObject header) throws JSONException {
        JSONObject fresh = buildHeader(context, appKey, false);
        for (String key : new String[]{"vn", "u", "tag", "ch", "ext"}) {
            if (fresh.has(key)) {
                header.put(key, fresh.get(key));
            }
        }
    }

    /** A field the app sets (user id, tag, channel) for the headers built from now on. */
    public static void updateField(Context context, String appKey, String field, String value) throws JSONException {
        synchronized (overrides) {
            overrides.put(field, value == null ? JSONObject.NULL : value);
        }
    }

    /** The extra tag of a category goes into the header's "ext" object. */
    public static void updateExtraTag(Context context, String extraTag, StatAgent.EventCategory category, String appKey)
            throws JSONException {
        synchronized (overrides) {
            JSONObject ext = overrides.optJSONObject("ext");
            if (ext == null) {
                ext = new JSONObject();
                overrides.put("ext", ext);
            }
            ext.put(category.name(), extraTag);
        }
    }

    /** Events from now on come from the background (true) or the foreground. */
    public static void setFlag(Context context, boolean isBackground) {
        background = isBackground;
    }

    /** Same type and the same fields apart from the ones that change with every send. */
    public static boolean isSameHeader(JSONObject h1, long type1, JSONObject h2, long type2) throws JSONException {
        if (type1 != type2) {
            return false;
        }
        JSONObject a = strip(h1);
        JSONObject b = strip(h2);
        if (a.length() != b.length()) {
            return false;
        }
        Iterator<String> keys = a.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!b.has(key) || !String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)))) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject strip(JSONObject h) throws JSONException {
        JSONObject copy = new JSONObject(h.toString());
        for (String key : VOLATILE) {
            copy.remove(key);
        }
        return copy;
    }
}
