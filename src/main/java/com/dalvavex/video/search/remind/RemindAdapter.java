/*
 * Binds suggestion strings into list rows, colors the first match of the current keyword inside
 * each row, and forwards row clicks to an optional listener. SearchRemindLayout supplies both the
 * keyword and the items, so the highlight only appears when the keyword is set before rows bind.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemindAdapter extends BaseItemAdapter<String> {
    private ItemClickListener itemClickListener;
    private String keyword;

    RemindAdapter(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindView(ViewHolder holder, final String item) {
        String highlightedStr = "";
        // With an empty item or keyword the row falls through to plain text. Example: item "cats &
        // dogs" and keyword "cat" become <font …>cat</font>s &amp; dogs. The match is case
        // sensitive. If the keyword is absent, the escaped item is still rendered through fromHtml
        // and looks unchanged.
        if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(keyword)) {
            // Escape both texts so that neither regex nor HTML markup in them takes effect
            String safeKeyword = TextUtils.htmlEncode(keyword);
            highlightedStr = TextUtils.htmlEncode(item).replaceFirst(Pattern.quote(safeKeyword),
                    Matcher.quoteReplacement("<font color=\"#FB3B3B\">" + safeKeyword + "</font>"));
        }
        if (!TextUtils.isEmpty(highlightedStr)) {
            holder.setText(R.id.remind_text, Html
                    .fromHtml(highlightedStr));
        } else {
            holder.setText(R.id.remind_text, item);
        }

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before any listener is set does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onKeywordClick(item);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onKeywordClick(String keyword);
    }
}
