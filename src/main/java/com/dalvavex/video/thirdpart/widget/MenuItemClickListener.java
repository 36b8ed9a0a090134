package com.dalvavex.video.thirdpart.widget;

import android.view.View;

/**
 * Click handler of one entry of a share/more panel. Pages subclass it for what the entry does and
 * then call super.onClick, which hands the click to the panel (set as {@link #listener}); the panel
 * does the entry's own part (sharing to a platform, opening the report page) and closes.
 */
public class MenuItemClickListener implements View.OnClickListener {

    protected View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
