/*
 * Builds share panels and shows them in a bottom dialog. A weak reference to the last dialog shown
 * is kept in a static field, so dismissShareDialog can close it from anywhere. Each show path
 * first dismisses any previous dialog, then wires the panel's click to close the dialog and run
 * the optional action and listener. It then lets an outside touch cancel the dialog, shows it and
 * reports a share-show event. The create methods only build a SharePanel whose close click
 * dismisses the current dialog, and showShareDialog displays such a prebuilt panel.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.uibase.ui.BottomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 分享弹窗
 */
public class ShareDialogHelper {


    /**
     * Shows the share dialog with no dismiss listener, animation bitmap or action listener.
     */
    public static void shareVideo(final Context context, final VideoResInfo info, final Runnable action, final String position, final String srcPosition, String cat, ShareHelper.ShareType type){
        shareVideoWithCallback(context, info, action, position, srcPosition, cat, type, null, null, null);
    }

    public static void shareVideoWithCallback(final Context context, final VideoResInfo info, final Runnable action, final String position, final String srcPosition, final String cat, final ShareHelper.ShareType type, final DialogInterface.OnDismissListener dismissListener, Bitmap animBitmap, final ShareActionListener shareActionListener){
        // A null info shows nothing and reports no event.
        if(info != null) {
            // Closes any earlier share dialog first, so only the newest one is visible and
            // tracked.
            dismissShareDialog();
            // The panel's own close click dismisses through the static reference, which by then
            // points to the dialog created below.
            final SharePanel panel = SharePanel.create(context, info, position, type, srcPosition, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dismissShareDialog();
                }
            }, animBitmap, shareActionListener);
            final BottomDialog dialog = new BottomDialog(context, panel.getView(), Gravity.BOTTOM);
            // Weak, so this helper does not by itself keep a finished dialog and its context
            // reachable.
            currentDialog = new WeakReference<BottomDialog>(dialog);
            // On the panel's click, the dialog is closed first, then the action runs, then the
            // listener is told.
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(action != null) {
                        action.run();
                    }
                    if(shareActionListener != null){
                        shareActionListener.onAction();
                    }
                }
            });
            if(dismissListener != null){
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // The event carries position and srcPosition, whereas showShareDialog reports cat in
            // that second slot.
            EventReporter.report(AppContextHolder.getContext(), "scream_share", "shareshow", position, srcPosition);
        }
    }

    /**
     * Builds a default panel without showing it; its close click dismisses whichever share dialog
     * is current at click time.
     */
    public static SharePanel createShareView(final Context context, final VideoResInfo info, final String position, final ShareHelper.ShareType type, final String cat, List<View.OnClickListener> publisher){
        return SharePanel.createDefaultList(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
    }

    /**
     * choice true builds with createListChoice and false with createList; both close the current
     * dialog on their close click.
     */
    public static SharePanel createShareViewChoice(final Context context, final VideoResInfo info, final String position, final ShareHelper.ShareType type, final String cat, List<View.OnClickListener> publisher, boolean choice){
        return choice ? SharePanel.createListChoice(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        }): SharePanel.createList(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
    }

    /**
     * Same as createShareView but built with SharePanel's plain default list.
     */
    public static SharePanel createPlainShareView(final Context context, final VideoResInfo info, final String position, final ShareHelper.ShareType type, final String cat, List<View.OnClickListener> publisher){
        return SharePanel.createPlainDefaultList(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
    }

    /**
     * Plain counterpart of createShareViewChoice, choosing between createPlainListChoice and
     * createPlainList.
     */
    public static SharePanel createPlainShareViewChoice(final Context context, final VideoResInfo info, final String position, final ShareHelper.ShareType type, final String cat, List<View.OnClickListener> publisher, boolean choice){
        return choice ? SharePanel.createPlainListChoice(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        }): SharePanel.createPlainList(context, info, position, type, cat, publisher, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
    }

    /**
     * Shows a panel built by one of the create methods and returns the dialog so the caller can
     * keep or close it directly.
     */
    public static BottomDialog showShareDialog(Context context, final Runnable action, final String position, final DialogInterface.OnDismissListener dismissListener, final String cat, SharePanel sharePanel,
                                      final ShareActionListener actionListener){
        dismissShareDialog();
        final BottomDialog dialog = new BottomDialog(context, sharePanel.getView(), Gravity.BOTTOM);
        currentDialog = new WeakReference<BottomDialog>(dialog);
        sharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(action != null) {
                    action.run();
                }
                if(actionListener != null){
                    actionListener.onAction();
                }
            }
        });
        if(dismissListener != null){
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        EventReporter.report(AppContextHolder.getContext(), "scream_share", "shareshow", position, cat);
        return dialog;
    }

    /**
     * Refers only to the last dialog shown; each earlier one is dismissed before this is replaced.
     */
    private static WeakReference<BottomDialog> currentDialog;
    /**
     * Does nothing when no dialog was shown yet or the referenced dialog has been collected.
     */
    public static void dismissShareDialog(){
        if(currentDialog != null){
            BottomDialog dialog = currentDialog.get();
            if(dialog != null){
                // Any exception from dismiss is printed and swallowed, so callers never see it.
                try {
                    dialog.dismiss();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
