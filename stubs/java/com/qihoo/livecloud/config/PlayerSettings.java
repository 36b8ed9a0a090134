/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.config.PlayerSettings: the player part of
 * the cloud config JSON, {"player": {"plugin_type": n}} (1 system player, 2 player, 3 player_record,
 * 4 player_decoder, 5 player_decoder_record; 0 when not given).
 */
package com.qihoo.livecloud.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerSettings {
    private int plugin_type;

    /** Null for an empty or unparsable config, or one without a "player" section. */
    public static PlayerSettings fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject player = new JSONObject(json).optJSONObject("player");
            if (player == null) {
                return null;
            }
            PlayerSettings settings = new PlayerSettings();
            settings.plugin_type = player.optInt("plugin_type", 0);
            return settings;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getPlugin_type() {
        return plugin_type;
    }
}
