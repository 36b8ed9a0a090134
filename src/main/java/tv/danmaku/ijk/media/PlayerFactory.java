package tv.danmaku.ijk.media;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.support.NetworkStatusObserver;

/**
 * One PlayerView per host Activity. Screens and fragments of the same Activity share its player:
 * createPlayerView makes it on first use and hands back the same view afterwards. The host releases
 * it in onDestroy; the SDK releases every player when it is released itself.
 */
public class PlayerFactory {

    private static PlayerFactory instance;

    /**
     * Keyed by the host Activity (the context the view was created with), held until released,
     * because the view itself holds that Activity.
     */
    private final Map<Context, PlayerView> players = new HashMap<>();

    private PlayerFactory() {
    }

    public static synchronized PlayerFactory getInstance() {
        if (instance == null) {
            instance = new PlayerFactory();
        }
        return instance;
    }

    /**
     * The host's player, made on the first call. context must be the host Activity (a fragment's
     * getContext()); tag is the storage path the caller plays from, kept by the view.
     */
    public synchronized PlayerView createPlayerView(Context context, String tag) {
        PlayerView player = players.get(context);
        if (player == null) {
            player = new PlayerView(context, new NetworkStatusObserver(), tag);
            players.put(context, player);
        }
        return player;
    }

    /**
     * The host's player, or null when it has none.
     */
    public synchronized PlayerView getPlayerView(Context context) {
        return players.get(context);
    }

    /**
     * Stops and releases the host's player and takes it out of its container.
     */
    public void releasePlayerView(Context context) {
        PlayerView player;
        synchronized (this) {
            player = players.remove(context);
        }
        release(player);
    }

    public void releaseAll() {
        List<PlayerView> all;
        synchronized (this) {
            all = new ArrayList<>(players.values());
            players.clear();
        }
        for (PlayerView player : all) {
            release(player);
        }
    }

    private static void release(PlayerView player) {
        if (player != null) {
            player.release();
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeView(player);
            }
        }
    }
}
