/*
 * Hosts the player full-screen in an overlay that starts GONE and shares a parent with the
 * player's regular container. switchContainer moves the PlayerView between that container
 * (portrait) and this view (landscape), toggling this view's visibility and the system UI flags.
 * On rotation to portrait, onConfigurationChanged calls hideFullView, which hides a sibling
 * full-control view found by tag and asks the PlayerView to re-apply its default layout.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

public class FullEmbedView extends RelativeLayout {

    private Context context;
    /**
     * Set only by the two-argument constructor; hideFullView calls into it, so it must be set
     * before a portrait rotation reaches this view.
     */
    private PlayerView playerView;

    public static final String TAG = "full_embed_view_tag";

    /**
     * Chains to the three-argument constructor first, so the view is already hidden before the
     * player reference is stored.
     */
    public FullEmbedView(Context context, PlayerView playerView) {
        this(context, null, 0);
        this.playerView = playerView;
    }

    public FullEmbedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullEmbedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event that reaches this layout, so while it is visible, touches its
        // children leave unhandled do not pass to views behind it.
        return true;
    }

    private void hide() {
        setVisibility(GONE);
    }

    /**
     * Returns true when the player was moved or no move was needed. Returns false when the
     * portrait container is unavailable or any step throws.
     */
    public boolean switchContainer(PlayerView playerView, boolean portrait) {
        try {
            if (portrait) {
                Logger2.debug(TAG, "onConfigurationChanged portrait = "  + portrait);
                setVisibility(GONE);
                // Empties this overlay before the player is attached back to its regular
                // container.
                removeAllViews();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Replaces the landscape flags with only the two layout flags, which brings
                    // the status bar back.
                    setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }

                final ViewGroup playerContainer = playerView.getPlayerContainer();
                // A container with no parent counts as unusable, and the method reports false
                // without moving the player.
                if (playerContainer != null && playerContainer.getParent() != null) {
                    // Empties the container so the player is its only child after attachTo.
                    playerContainer.removeAllViews();
                    playerView.attachTo(playerContainer);
                    return true;
                }
                return false;
            } else {
                final ViewGroup parent = (ViewGroup) playerView.getParent();
                // When the player has no parent or already sits in this view, nothing moves and
                // the method falls through to return true.
                if (parent != null && !parent.equals(this)) {
                    Logger2.debug(TAG, "onConfigurationChanged portrait = "  + portrait);
                    // Removes every child of the old parent, not only the player.
                    parent.removeAllViews();
                    playerView.attachTo(this);
                    setVisibility(VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // KITKAT and later add the immersive flag; versions from JELLY_BEAN up to
                        // KITKAT get the same flags without it; older versions leave the system UI
                        // alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE |
                                    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    SYSTEM_UI_FLAG_FULLSCREEN |
                                    SYSTEM_UI_FLAG_LOW_PROFILE
                            );
                        } else {
                            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    SYSTEM_UI_FLAG_FULLSCREEN |
                                    SYSTEM_UI_FLAG_LOW_PROFILE
                            );
                        }
                    }

                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a ClassCastException when the parent is not a ViewGroup, is
            // logged and reported as false.
            Logger2.debug(TAG, "onConfigurationChanged e = " + e);
            return false;
        }

        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, undefined included, counts as not portrait, and
        // hideFullView then does nothing.
        boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        hideFullView(portrait);
    }

    /**
     * In portrait, if the sibling full view is visible, this hides it and empties the overlay. It
     * passes the end view's tag to the player when that view is visible, else the idle view's tag.
     * Returns whether it acted.
     */
    public boolean hideFullView(boolean portrait) {
        if (portrait) {
            // The control view is looked up through the parent, so this view must be attached to a
            // ViewGroup when called in portrait.
            final ViewGroup container = (ViewGroup) getParent();
            final View fullView = container.findViewWithTag("player_control_full_view_tag");
            if (fullView != null && fullView.getVisibility() == VISIBLE) {
                final View endView = fullView.findViewWithTag("player_control_end_view_tag");
                String tagUsed;
                if (endView != null && endView.getVisibility() == VISIBLE) {
                    tagUsed = "player_control_end_view_tag";
                } else {
                    tagUsed = "player_control_idle_view_tag";
                }
                fullView.setVisibility(GONE);
                removeAllViews();
                playerView.applyScreenLayoutDefault(true, false, tagUsed);
                return true;
            }
        }
        return false;
    }

    /**
     * Overridden only to log each removal; the removal itself is the superclass's.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        Logger2.debug(TAG, "removeAllViews");
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        Logger2.debug(TAG, "removeView");
    }
}
