/*
 * Shows a bottom comment box as a DialogFragment. onCreateDialog builds a full-width dimmed window
 * at the bottom of the screen, sets the hint, and wires the send button. Non-empty text goes to
 * sendListener, then the field is cleared and the dialog closes. On show, the keyboard is
 * requested for the input field. On dismiss, it is hidden 200 ms later through a Handler. The
 * constructor with arguments supplies the hint and listener. The no-argument constructor leaves
 * both null.
 */
package com.zensalia.rubik.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensalia.rubik.R;

public class ArticleCommentDailog extends DialogFragment {
    private Dialog commentDialog;
    private EditText commentInput;
    private int maxLength = 300;
    private String hintText;
    private String defaultText = null;

    /**
     * DialogFragment needs a public no-argument constructor so the system can recreate it. Such an
     * instance has no hint and no listener.
     */
    public ArticleCommentDailog() {
    }

    /**
     * Lint flags non-default fragment constructors because recreated fragments lose these
     * arguments; this suppresses that check.
     */
    @SuppressLint("ValidFragment")
    public ArticleCommentDailog(String hintText, OnCommentSendListener sendListener) {
        this.hintText = hintText;
        this.sendListener = sendListener;
    }

    /**
     * Receives the text of the comment field when the send button is tapped
     * and the field is not empty.
     */
    public interface OnCommentSendListener {
        void onCommentSend(String comment);
    }

    /**
     * Gets the entered comment.
     */
    public OnCommentSendListener sendListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        commentDialog = new Dialog(getActivity(), R.style.BottomListDialog);
        commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        // This changes the host activity's window, not the dialog's, and it stays in effect after
        // the dialog is gone.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //点击veiw以外区域关闭对话框可以设置setCanceledOnTouchOutside(true);或者false为不关闭
        View v = View.inflate(getActivity(), R.layout.dialog_comment_content, null);
        commentDialog.setContentView(v);
        commentDialog.setCanceledOnTouchOutside(true);
        // The window is pinned to the bottom at full width, fully opaque, and dims what is behind
        // it to half strength through FLAG_DIM_BEHIND.
        Window win = commentDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        commentInput = (EditText) v.findViewById(R.id.et_comment_content);

        commentInput.setHint(hintText);
        TextView tv_send = (TextView) v.findViewById(R.id.tv_comment_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only zero-length text is rejected. A comment made only of spaces, such as "   ",
                // passes and is sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())) {
                    Toast.makeText(getActivity(), "评论内容不能为空哦~", Toast.LENGTH_LONG).show();
                } else {
                    if (sendListener != null) {
                        sendListener.onCommentSend(commentInput.getText().toString());
                    }
                    // The field is cleared before dismiss, so a reused dialog opens empty.
                    commentInput.setText("");
                    dismiss();
                }
            }
        });
        // Created on the thread that builds the dialog, so the delayed hide runs on that thread's
        // looper.
        Handler handler = new Handler();

        commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public InputMethodManager inputMethodManager;
            @Override
            public void onDismiss(DialogInterface dialog) {

               // The 200 ms delay lets the dismissal finish before the keyboard is hidden. By then
               // getActivity() may return null, which hideKeyboard absorbs.
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       hideKeyboard();
                   }
               },200);

            }
        });
        // The keyboard is requested only once the window is shown, when the input field can take
        // focus.
        commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showKeyboard(commentInput);
            }
        });
        return commentDialog;
    }

    /**
     * Uses the focused view's window token. A NullPointerException from a missing activity or
     * focused view is caught, so nothing happens.
     */
    public void hideKeyboard() {
        try {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Focus is requested first so the keyboard targets this field. toggleSoftInput flips the
     * keyboard's state rather than forcing it open.
     */
    public void showKeyboard(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        try {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        }
    }
}
