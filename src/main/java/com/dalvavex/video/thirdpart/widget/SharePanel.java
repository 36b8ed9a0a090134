/*
 * Builds the view of the bottom share/more panel and runs its entries. The static factories
 * construct a panel, optionally fill the share-target row, and fill the menu row with entries
 * chosen from the number of page handlers; each cell carries its Entry as its view tag. Each wired
 * cell click reaches onClick, which does the entry's built-in work (sharing through a send intent,
 * copying the link, opening the report page) and then calls the listener set with
 * setOnClickListener. The cancel button is separate: it reports onCancel and calls the close
 * listener given at construction.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareActionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The bottom share/more panel (R.layout.share_panel_layout): a row of share targets (WeChat,
 * Moments, QQ, QZone, Weibo), a row of the page's menu entries, and a cancel button.
 * <p>
 * A share target hands the video's title and share link (or a poster image) to that app with a
 * send intent; the listener hears onComplete once the app took it, onError when the app is not
 * there. The menu entries are the page's click handlers in their order; each entry's label comes
 * from the number of entries (3: poster, copy link, other apps; 5/6: those plus watch later,
 * [not interested,] report; 7: the five share targets, not interested, report). After an entry's
 * own work the panel's click listener runs (ShareDialogHelper closes the dialog there).
 * <p>
 * "Plain" panels have no share-target row; "choice" panels show the menu as one scrolling row
 * instead of wrapping it.
 */
public class SharePanel implements View.OnClickListener {

    /**
     * Catalogue of every cell the panel can show; the declaration order matters, because the
     * default case of entriesFor indexes values() from just after the five targets.
     */
    private enum Entry {
        WECHAT(R.string.share_wechat, R.drawable.share_icon_wechat, "com.tencent.mm"),
        MOMENTS(R.string.share_moments, R.drawable.share_icon_moments, "com.tencent.mm"),
        QQ(R.string.share_qq, R.drawable.share_icon_qq, "com.tencent.mobileqq"),
        QZONE(R.string.share_qzone, R.drawable.share_icon_qzone, "com.qzone"),
        WEIBO(R.string.share_weibo, R.drawable.share_icon_weibo, "com.sina.weibo"),
        POSTER(R.string.share_poster, R.drawable.share_icon_poster, null),
        COPY_LINK(R.string.share_copy_link, R.drawable.share_icon_copy, null),
        OTHER_APPS(R.string.share_other_apps, R.drawable.share_icon_other, null),
        WATCH_LATER(R.string.share_watch_later, R.drawable.share_icon_later, null),
        DISLIKE(R.string.more_item_no_interest, R.drawable.share_icon_dislike, null),
        REPORT(R.string.share_report, R.drawable.share_icon_report, null);

        final int label;
        final int icon;
        /**
         * Package that a target's send intent is pinned to; null marks an entry that is not a
         * share target. WECHAT and MOMENTS name the same package and differ only in the "to" value
         * of the link.
         */
        final String packageName;

        Entry(int label, int icon, String packageName) {
            this.label = label;
            this.icon = icon;
            this.packageName = packageName;
        }

        boolean isTarget() {
            return packageName != null;
        }
    }

    /**
     * The share-target row in display order; its length is also the index of POSTER in
     * Entry.values().
     */
    private static final Entry[] TARGETS = {Entry.WECHAT, Entry.MOMENTS, Entry.QQ, Entry.QZONE, Entry.WEIBO};

    private final Context context;
    private final VideoResInfo info;
    /**
     * Sent as the clickfrom parameter of the share link.
     */
    private final String position;
    private final ShareHelper.ShareType type;
    private final Bitmap image;
    /**
     * Hears cancel, complete and error; it is null for panels made by build, which therefore
     * report no share outcomes.
     */
    private final ShareActionListener actionListener;
    private final View view;
    /**
     * Set by setOnClickListener; it runs after every entry click but not after cancel, which uses
     * closeListener instead.
     */
    private View.OnClickListener onClickListener;
    /** Cells without a page handler: the panel does their whole work. */
    private final Set<View> ownCells = new HashSet<>();

    private SharePanel(Context context, VideoResInfo info, String position, ShareHelper.ShareType type,
                       Bitmap image, ShareActionListener actionListener, final View.OnClickListener closeListener) {
        this.context = context;
        this.info = info;
        this.position = position;
        this.type = type;
        this.image = image;
        this.actionListener = actionListener;
        // Inflated without a parent, so the caller must add getView() to a container such as a
        // dialog.
        this.view = LayoutInflater.from(context).inflate(R.layout.share_panel_layout, null, false);
        view.findViewById(R.id.share_panel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports onCancel before closing, and never reaches onClick or the click
                // listener.
                if (SharePanel.this.actionListener != null) {
                    SharePanel.this.actionListener.onCancel();
                }
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    /**
     * The full share panel: the share targets plus copy link and other apps. image, when given, is
     * what the targets get (a poster) instead of the link. The listener hears the outcome.
     */
    public static SharePanel create(Context context, VideoResInfo info, String position, ShareHelper.ShareType type,
                                    String srcPosition, View.OnClickListener closeListener, Bitmap image,
                                    ShareActionListener listener) {
        // No handlers are passed, so both menu cells become own cells, and the panel copies the
        // link and opens the chooser itself.
        SharePanel panel = new SharePanel(context, info, position, type, image, listener, closeListener);
        panel.addTargets();
        List<Entry> entries = new ArrayList<>();
        entries.add(Entry.COPY_LINK);
        entries.add(Entry.OTHER_APPS);
        panel.addMenu(entries, null, false);
        return panel;
    }

    public static SharePanel createDefaultList(Context context, VideoResInfo info, String position,
                                               ShareHelper.ShareType type, String cat,
                                               List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, false, false);
    }

    public static SharePanel createList(Context context, VideoResInfo info, String position,
                                        ShareHelper.ShareType type, String cat,
                                        List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, false, false);
    }

    public static SharePanel createListChoice(Context context, VideoResInfo info, String position,
                                              ShareHelper.ShareType type, String cat,
                                              List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, false, true);
    }

    public static SharePanel createPlainDefaultList(Context context, VideoResInfo info, String position,
                                                    ShareHelper.ShareType type, String cat,
                                                    List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, true, false);
    }

    public static SharePanel createPlainList(Context context, VideoResInfo info, String position,
                                             ShareHelper.ShareType type, String cat,
                                             List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, true, false);
    }

    public static SharePanel createPlainListChoice(Context context, VideoResInfo info, String position,
                                                   ShareHelper.ShareType type, String cat,
                                                   List<View.OnClickListener> publisher, View.OnClickListener closeListener) {
        return build(context, info, position, type, publisher, closeListener, true, true);
    }

    private static SharePanel build(Context context, VideoResInfo info, String position, ShareHelper.ShareType type,
                                    List<View.OnClickListener> publisher, View.OnClickListener closeListener,
                                    boolean plain, boolean singleRow) {
        SharePanel panel = new SharePanel(context, info, position, type, null, null, closeListener);
        // The handler count picks the entries: for example, 6 handlers give poster, copy link,
        // other apps, watch later, not interested and report, and handler i is wired to entry i.
        List<Entry> entries = entriesFor(publisher == null ? 0 : publisher.size());
        // A menu made of the share targets already is the target row.
        if (!plain && (entries.isEmpty() || !entries.get(0).isTarget())) {
            // With 7 handlers the menu starts with WECHAT, so the separate target row is not
            // filled and the targets appear once, inside the menu.
            panel.addTargets();
        }
        panel.addMenu(entries, publisher, singleRow);
        return panel;
    }

    /**
     * Maps a handler count to entries. Counts 3, 5, 6 and 7 have fixed lists. Any other count
     * takes entries in catalogue order from POSTER on, capped at the six non-target entries: 0
     * gives none, 2 gives poster and copy link, 4 adds other apps and watch later, and 8 or more
     * stop at six.
     */
    private static List<Entry> entriesFor(int count) {
        List<Entry> entries = new ArrayList<>();
        switch (count) {
            case 3:
                entries.add(Entry.POSTER);
                entries.add(Entry.COPY_LINK);
                entries.add(Entry.OTHER_APPS);
                break;
            case 5:
            case 6:
                entries.add(Entry.POSTER);
                entries.add(Entry.COPY_LINK);
                entries.add(Entry.OTHER_APPS);
                entries.add(Entry.WATCH_LATER);
                if (count == 6) {
                    entries.add(Entry.DISLIKE);
                }
                entries.add(Entry.REPORT);
                break;
            case 7:
                for (Entry target : TARGETS) {
                    entries.add(target);
                }
                entries.add(Entry.DISLIKE);
                entries.add(Entry.REPORT);
                break;
            default:
                // Any other count: the entries take the catalogue's order from the poster on.
                Entry[] all = Entry.values();
                // The bound on TARGETS.length + i stops at the end of the catalogue, so i never
                // runs past REPORT.
                for (int i = 0; i < count && TARGETS.length + i < all.length; i++) {
                    entries.add(all[TARGETS.length + i]);
                }
                break;
        }
        return entries;
    }

    private void addTargets() {
        // The row is made visible only here, so a panel that skips addTargets keeps whatever
        // visibility the layout gives this row.
        ViewGroup row = (ViewGroup) view.findViewById(R.id.share_panel_targets);
        row.setVisibility(View.VISIBLE);
        for (Entry target : TARGETS) {
            row.addView(createCell(row, target, null));
        }
    }

    private void addMenu(List<Entry> entries, List<View.OnClickListener> handlers, boolean singleRow) {
        // singleRow puts the cells in the scrolling row and hides the wrapping one; otherwise it
        // does the reverse. Only one of the two rows is ever visible.
        ViewGroup row = (ViewGroup) view.findViewById(singleRow ? R.id.share_panel_menu_scroll_row : R.id.share_panel_menu);
        View scroll = view.findViewById(R.id.share_panel_menu_scroll);
        scroll.setVisibility(singleRow ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.share_panel_menu).setVisibility(singleRow ? View.GONE : View.VISIBLE);
        for (int i = 0; i < entries.size(); i++) {
            // Handlers match entries by index. Entries beyond the handler list get no handler and
            // are handled wholly by the panel, and extra handlers are ignored.
            View.OnClickListener handler = handlers != null && i < handlers.size() ? handlers.get(i) : null;
            row.addView(createCell(row, entries.get(i), handler));
        }
    }

    private View createCell(ViewGroup parent, Entry entry, View.OnClickListener handler) {
        View cell = LayoutInflater.from(context).inflate(R.layout.share_panel_item, parent, false);
        ((ImageView) cell.findViewById(R.id.share_item_icon)).setImageResource(entry.icon);
        ((TextView) cell.findViewById(R.id.share_item_label)).setText(entry.label);
        // The Entry tag is how onClick tells which entry a cell is.
        cell.setTag(entry);
        // There are three wirings. A MenuItemClickListener calls back into the panel through
        // super.onClick. Any other handler is wrapped so the panel runs after it. A cell without a
        // handler goes straight to the panel and is recorded in ownCells.
        if (handler instanceof MenuItemClickListener) {
            // The page's handler does its part and passes the click on to the panel.
            ((MenuItemClickListener) handler).setListener(this);
            cell.setOnClickListener(handler);
        } else if (handler != null) {
            final View.OnClickListener pageHandler = handler;
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageHandler.onClick(v);
                    SharePanel.this.onClick(v);
                }
            });
        } else {
            ownCells.add(cell);
            cell.setOnClickListener(this);
        }
        // In a horizontal LinearLayout other than the scrolling row, zero width with weight 1
        // splits the row evenly among its cells; cells in the scrolling row keep their own width
        // so that the row can scroll.
        if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL
                && parent.getId() != R.id.share_panel_menu_scroll_row) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            cell.setLayoutParams(lp);
        }
        return cell;
    }

    public View getView() {
        return view;
    }

    /**
     * Runs after an entry has been handled.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * An entry was picked: the panel does the entry's own part, then tells its click listener.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Entry) {
            Entry entry = (Entry) tag;
            // Targets share even when the page has its own handler. Copy link, other apps and
            // report do their built-in work only for own cells, so a page handler on one of those
            // entries replaces the panel's work. Poster, watch later and not interested do nothing
            // here.
            if (entry.isTarget()) {
                shareTo(entry);
            } else if (entry == Entry.COPY_LINK && ownCells.contains(v)) {
                copyLink();
            } else if (entry == Entry.OTHER_APPS && ownCells.contains(v)) {
                shareTo(null);
            } else if (entry == Entry.REPORT && info != null && ownCells.contains(v)) {
                // Report also needs info, because the report page is opened for that video.
                VideoNavigator.openReport(context, info);
            }
        }
        // Runs after the entry's work for each clicked cell, so a closing listener here dismisses
        // the panel on every pick.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    /**
     * Returns the share link for a "to" value, or "" when there is none. For example, sharing to
     * QQ adds sign, clickfrom set to the panel's position, to=qq, and wid set to the device id.
     */
    private String buildShareUrl(String to) {
        String url = info == null ? null : info.shareUrl;
        // A subject is shared by its page (SubjectFragment puts it in linkUrl before sharing).
        if (type == ShareHelper.ShareType.SHARE_SUBJECT && info instanceof SubjectItem) {
            // For a subject share, linkUrl replaces shareUrl even when linkUrl is empty, which
            // then gives no link.
            url = ((SubjectItem) info).linkUrl;
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = UrlUtils.addQueryParam(url, "sign", "jrsj");
        url = UrlUtils.addQueryParam(url, "clickfrom", position);
        url = UrlUtils.addQueryParam(url, "to", to);
        url = UrlUtils.addQueryParam(url, "wid", DeviceUtils.getDeviceId(context));
        return url;
    }

    private String shareText(String to) {
        String title = info == null || info.title == null ? "" : info.title;
        String url = buildShareUrl(to);
        // Without a link the text is only the title; otherwise it is the title, a space, then the
        // link.
        return TextUtils.isEmpty(url) ? title : title + " " + url;
    }

    private void copyLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The "to" value here is "copyurl"; with no link an empty string is copied and
            // onComplete is still reported.
            clipboard.setText(buildShareUrl("copyurl"));
            ToastUtil.showShort(context, context.getString(R.string.share_item_copy_success));
            if (actionListener != null) {
                actionListener.onComplete();
            }
        } catch (RuntimeException e) {
            // Any runtime failure from the clipboard service ends in the share-failed toast and
            // onError.
            notifyError(null);
        }
    }

    /**
     * Hands the share to the entry's app, or to the system chooser for a null entry.
     */
    private void shareTo(Entry entry) {
        // The "to" value is the entry's lower-cased name, for example "weibo" for WEIBO, and
        // "other" for the chooser.
        String to = entry == null ? "other" : entry.name().toLowerCase();
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An image is sent only for SHARE_POSTER; for any other type the text with the link is
        // sent, even when an image was given. The bitmap is first saved into the device's image
        // store because EXTRA_STREAM needs a content uri; a null uri means the save failed.
        if (image != null && type == ShareHelper.ShareType.SHARE_POSTER) {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), image,
                    info == null ? "" : info.title, null);
            if (uri == null) {
                notifyError(entry);
                return;
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText(to));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, info == null ? "" : info.title);
        try {
            if (entry == null) {
                Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
                // NEW_TASK lets the share start even when context is not an Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            } else {
                // Pinning the package makes startActivity throw ActivityNotFoundException when
                // that app is not installed, which leads to the error path.
                intent.setPackage(entry.packageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // onComplete means the other app was started, not that the user finished sharing
            // there.
            if (actionListener != null) {
                actionListener.onComplete();
            }
        } catch (ActivityNotFoundException e) {
            notifyError(entry);
        }
    }

    private void notifyError(Entry entry) {
        // Every failure shows the same share-failed toast before onError.
        ToastUtil.showShort(context, context.getString(R.string.share_fail));
        if (actionListener != null) {
            actionListener.onError();
        }
    }
}
