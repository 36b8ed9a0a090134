/*
 * Wraps the app's default SharedPreferences behind one cached instance and stores the user profile
 * as a fastjson string, a client id, a guide version and a red packet withdraw limit. getInstance
 * builds the object on the first call; the user and settings accessors are synchronized on that
 * instance, while the client id keeps its own in-memory copy read lazily from storage. Writes go
 * through apply, so they return before the data reaches disk.
 */
package com.zensalia.rubik.model.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;

public class DefaultPreference {
    private SharedPreferences sp;
    private static DefaultPreference INSTANCE;
    private static final String CLIENT_ID = "client_id";
    private static final String USER_INFO = "USER_INFO";
    private static final String GUIDE_VERSION = "guide_version";
    private static final String REDPACKET_WITHDRAW_LIMIT = "redpacket_withdraw_limit";

    private String clientID;

    private DefaultPreference(Context context) {
        // Uses the application context, so the cached instance holds no reference to the caller's
        // own context.
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument.
     */
    public static DefaultPreference getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DefaultPreference(context);
        }
        return INSTANCE;
    }


    public synchronized void setUserInfo(UserInfo userInfo) {
        sp.edit().putString(USER_INFO, JSON.toJSONString(userInfo)).apply();
    }
    /**
     * Never returns null: stored JSON gives a parsed user with has_login true, otherwise a fresh
     * UserInfo with has_login false.
     */
    public synchronized UserInfo getUserinfo(){
        UserInfo info = null;
        String json = sp.getString(USER_INFO, null);
        if (json != null) {
            info = JSON.parseObject(json, UserInfo.class);
    }
        if (info != null) {
            // has_login is forced here, overriding whatever the stored JSON held.
            info.has_login = true;
        } else {
            info = new UserInfo();
            info.has_login = false;
        }

        return info;
    }


    /**
     * clientID must not be null, since equals is called on it; storage is written only when the
     * value differs from the cached copy, so before getClientID loads that copy any non-null value
     * is written.
     */
    public void setClientID(String clientID){
        if (!clientID.equals(this.clientID)) {
            sp.edit().putString(CLIENT_ID, clientID).apply();
            this.clientID = clientID;
        }

    }

    public String getClientID(){
        if (clientID == null) {
            // Loads once from storage; returns null if no id was ever saved.
            clientID = sp.getString(CLIENT_ID, null);
        }
        return clientID;
    }

    public synchronized void setGuideVersion(String version) {
        sp.edit().putString(GUIDE_VERSION, version).apply();
    }

    public synchronized String  getGuideVersion() {
        // Returns "0" when no guide version has been saved.
        return sp.getString(GUIDE_VERSION, "0");
    }

    public synchronized void setRedpacketWithdrawLimit(float amount) {
        sp.edit().putFloat(REDPACKET_WITHDRAW_LIMIT, amount).apply();
    }

    public synchronized float  getRedpacketWithdrawLimit() {
        // Returns 50 when no limit has been saved.
        return sp.getFloat(REDPACKET_WITHDRAW_LIMIT, 50f);
    }
}
