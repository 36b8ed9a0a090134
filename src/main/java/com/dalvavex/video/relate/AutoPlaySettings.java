package com.dalvavex.video.relate;

import com.dalvavex.utils.PrefUtils;

/**
 * The user's "play the next video automatically" switch (the detail page's checkbox), kept in the
 * SDK's preferences. It is on until the user turns it off.
 */
public class AutoPlaySettings {

    private static final String KEY_AUTO_PLAY = "auto_play_next_enabled";

    public static boolean isAutoPlayEnabled() {
        return PrefUtils.getBoolean(KEY_AUTO_PLAY, true);
    }

    public static void setEnabled(boolean enabled) {
        PrefUtils.putBoolean(KEY_AUTO_PLAY, enabled);
    }
}
