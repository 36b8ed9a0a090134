/*
 * Shows a dialog with an invite code field and a submit button. A tap records an analytics event,
 * rejects an empty code with a toast, and otherwise sends the code with the user's number and
 * token to bind the apprentice relation. On success the field is cleared, the dialog closes, a
 * TaskApprenticeEvent is posted and the stored user info is marked with apprentice_flag "1". On
 * failure the server's message is shown.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.helper.EventBusHelper;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.model.event.TaskApprenticeEvent;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.model.request.ApprenticeRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;

import java.util.HashMap;

public class InviteCodeInputDialog extends Dialog {

    BaseActivity activity;
    EditText inviteCodeInput;
    Button submitButton;

    public InviteCodeInputDialog(BaseActivity context) {
        super(context, R.style.BaseDialog);
        activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_invite_input, null, false);
        inviteCodeInput = (EditText) contentView.findViewById(R.id.et_code);
        submitButton = (Button) contentView.findViewById(R.id.btn_apprentice);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 事件埋点
                HashMap<String, Object> params = new HashMap<String, Object>();
                // The event is logged on every tap, before the code is checked, so empty
                // submissions are counted as well.
                params.put("_event", "invite_dialog_clk_apprentice");
                params.put("pageName", "page_invite_dialog");
                params.put("title_name", "输入邀请码弹窗");
                params.put("eltext", "拜师");
                AnalyticsTracker.trackEventWithParams(activity, "invite_dialog_clk", params);

                String invite_code = inviteCodeInput.getText().toString();
                // Only an exactly empty string is rejected; a code of spaces is sent as typed.
                if ("".equals(invite_code)) {
                    Toast.makeText(activity, "请输入邀请码！", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitInviteCode(invite_code);
            }
        });
        setContentView(contentView);
    }

    /**
     * Public, so callers may submit a code directly, skipping the analytics event and the empty
     * check.
     */
    public void submitInviteCode(String invite_code) {

        final UserInfo userInfo = UserSession.getUserInfo(activity);
        ApprenticeRequest params = new ApprenticeRequest(activity);
        params.oid_userno = userInfo.oid_userno;
        params.token = userInfo.token;
        params.invite_code = invite_code;
        RubikApi.bindApprentice(params).toObservable().subscribe(new BaseActivityObserver(activity, activity) {
            @Override
            public void onSuccess(BaseResponse data) {
                // The user info object read before the request is updated and saved back only
                // after the event has been posted.
                if (data.isSuccess()) {
                    inviteCodeInput.setText("");
                    Toast.makeText(activity, "拜师成功！", Toast.LENGTH_SHORT).show();
                    InviteCodeInputDialog.this.dismiss();
                    EventBusHelper.post(new TaskApprenticeEvent());
                    userInfo.apprentice_flag = "1";
                    UserSession.updateUserInfo(activity, userInfo);
                } else {
                    // A failed bind keeps the dialog open with the typed code so it can be
                    // corrected.
                    Toast.makeText(activity, data.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
