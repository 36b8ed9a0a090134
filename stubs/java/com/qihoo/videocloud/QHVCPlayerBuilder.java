/*
 * Stand-in for the 360 video cloud ("QHVC") player SDK factory com.qihoo.videocloud.QHVCPlayerBuilder.
 * Each getPlayer call makes a new player; here that is the MediaPlayer-backed QHVCPlayer.
 */
package com.qihoo.videocloud;

import android.content.Context;

public class QHVCPlayerBuilder {

    private static QHVCPlayerBuilder instance;

    private QHVCPlayerBuilder() {
    }

    public static synchronized QHVCPlayerBuilder getInstance() {
        if (instance == null) {
            instance = new QHVCPlayerBuilder();
        }
        return instance;
    }

    public IQHVCPlayerAdvanced getPlayer(Context context) {
        return new QHVCPlayer(context);
    }
}
