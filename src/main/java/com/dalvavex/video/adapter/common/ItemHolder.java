package com.dalvavex.video.adapter.common;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * The row holder of {@link BaseVideoAdapter}: finds the row's views by id (cached) and sets
 * text, images, visibility and click handlers on them.
 */
public class ItemHolder extends RecyclerView.ViewHolder {

    /** A click on the whole row. */
    public interface ItemClickListener {
        void onItemClick();
    }

    private final SparseArray<View> views = new SparseArray<>();

    public ItemHolder(View itemView) {
        super(itemView);
    }

    public View getItemView() {
        return itemView;
    }

    /** The view with the given id in this row, null when the row has none. */
    public View findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return view;
    }

    public ItemHolder setText(int viewId, CharSequence text) {
        View view = findView(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    /** Loads a web image into the view (a SimpleDraweeView). */
    public ItemHolder setImageUrl(int viewId, String url) {
        View view = findView(viewId);
        if (view instanceof SimpleDraweeView) {
            ImageLoader.load((SimpleDraweeView) view, url);
        }
        return this;
    }

    /** Shows an image file of the device in the view. */
    public ItemHolder setLocalImage(int viewId, String path) {
        View view = findView(viewId);
        if (view instanceof ImageView && path != null) {
            ((ImageView) view).setImageURI(Uri.fromFile(new File(path)));
        }
        return this;
    }

    /** VISIBLE when visible, else GONE. */
    public ItemHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ItemHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    /** Calls listener when the whole row is clicked; null removes it. */
    public ItemHolder setOnItemClickListener(final ItemClickListener listener) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick();
                }
            });
        }
        return this;
    }
}
