/*
 * A button the user can drag within the screen bounds. On release it snaps to the left or right
 * edge of its RelativeLayout parent by swapping alignment rules, and saves the side in
 * preferences, 0 for left and 1 for right. A drag of 10 pixels or more on either axis is turned
 * into a cancelled touch, so it does not count as a click. A short tap plays a 1000 ms praise
 * animation instead. Screen size is read once at construction and serves as the drag limit.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.PrefsHelper;
import com.uibase.praise.anim.PraiseAnimator;
import com.uibase.praise.anim.ViewAnimator;

/**
 * 可拖动的刷新按钮，松手后贴靠最近的左右边缘并保存位置
 */
public class VideoRefreshView extends Button implements View.OnClickListener{
    private int screenWidth;
    private int screenHeight;
    /**
     * Raw coordinates of the previous event, used to compute per-move deltas.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Raw coordinates of the press, used to tell a drag from a tap.
     */
    private int downRawX;
    private int downRawY;

    private static final String PREFS_NAME = "video_refresh_view";

    private static final String KEY_POSITION = "position";

    public VideoRefreshView(Context context) {
        this(context, null);
    }

    public VideoRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setClickable(true);
        setOnClickListener(this);
        // Read once, so the bounds stay those of the moment the view was created.
        screenWidth = DisplayUtils.getDisplayMetrics().widthPixels;
        screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;
    }

    @Override
    public void onClick(View v) {
        ViewAnimator.with(new PraiseAnimator()).duration(1000L).playOn(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based and so unaffected by this view moving under the
                // finger.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                downRawX = lastTouchX;
                downRawY = lastTouchY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastTouchX;
                int dy = (int) event.getRawY() - lastTouchY;
                // Shifts by the delta since the last event; e.g. a left edge of 100 with dx 20
                // becomes 120.
                int l = getLeft() + dx;
                int b = getBottom() + dy;
                int r = getRight() + dx;
                int t = getTop() + dy;
                // 下面判断移动是否超出屏幕
                if (l < 0) {
                    l = 0;
                    r = l + getWidth();
                }
                // Clamping keeps the size: with width 150 on a 1080-wide screen, a right edge of
                // 1100 becomes 1080 and the left edge 930.
                if (r > screenWidth) {
                    r = screenWidth;
                    l = r - getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + getHeight();
                }
                if (b > screenHeight) {
                    b = screenHeight;
                    t = b - getHeight();
                }
                // Positions the view directly without touching its layout params; alignToSide
                // later writes the params.
                layout(l, t, r, b);
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Snapping uses the position of the last move, not the position where the finger
                // lifted.
                snapToNearestEdge();
                float ux = event.getRawX();
                float uy = event.getRawY();
                dx = (int) Math.abs(ux - downRawX);
                dy = (int) Math.abs(uy - downRawY);
                // A move of 10 pixels or more from the press feeds Button a cancel event instead,
                // so no click fires, and consumes the event.
                if(dx >= 10 || dy >= 10){
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void snapToNearestEdge() {
        // Compares x with half the screen width; e.g. on a 1080-wide screen, x 539 goes left and
        // 540 goes right.
        if (lastTouchX < screenWidth / 2) { // 移动到左侧边缘
            alignToSide(true);
        } else { // 移动到右侧边缘
            alignToSide(false);
        }
    }

    /**
     *
     * @param left true：左侧对齐
     */
    public void alignToSide(boolean left) {
        // Requires the parent's params to be RelativeLayout.LayoutParams, or the cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        if(left){
            // removeRule exists from API 17; older versions clear the opposite rule by setting it
            // to 0.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Stores 0 for the left side and 1 for the right side.
            setPosition(0);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            setPosition(1);
        }
        setLayoutParams(params);
    }

    public static void setPosition(int position){
        PrefsHelper.setValue(PREFS_NAME, AppContextHolder.getContext(), KEY_POSITION, position);
    }

    public static int getPosition(){
        // Defaults to 1, the right side, when no side has been saved.
        return (int) PrefsHelper.getValue(PREFS_NAME, AppContextHolder.getContext(), KEY_POSITION, 1);
    }
}
