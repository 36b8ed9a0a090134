/*
 * Stand-in for the Getui push SDK's receiving service (com.igexin.sdk.GTIntentService). The SDK
 * connects to its maker's push servers, which are not here; what the SDK would deliver comes in
 * as an Intent to this IntentService, and onHandleIntent passes it to the matching callback on the
 * service's worker thread:
 *   EXTRA_ACTION = ACTION_SERVICE_PID   + EXTRA_PID (int)                -> onReceiveServicePid
 *   EXTRA_ACTION = ACTION_CLIENT_ID     + EXTRA_CLIENT_ID (String)       -> onReceiveClientId
 *   EXTRA_ACTION = ACTION_MESSAGE_DATA  + EXTRA_MESSAGE (GTTransmitMessage) -> onReceiveMessageData
 *   EXTRA_ACTION = ACTION_ONLINE_STATE  + EXTRA_ONLINE (boolean)         -> onReceiveOnlineState
 *   EXTRA_ACTION = ACTION_COMMAND_RESULT + EXTRA_COMMAND (GTCmdMessage)  -> onReceiveCommandResult
 * An Intent without a known action is ignored.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_MESSAGE = "transmit_message";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_COMMAND = "cmd_message";

    public static final int ACTION_SERVICE_PID = 10001;
    public static final int ACTION_CLIENT_ID = 10002;
    public static final int ACTION_MESSAGE_DATA = 10003;
    public static final int ACTION_ONLINE_STATE = 10004;
    public static final int ACTION_COMMAND_RESULT = 10005;

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = this;
        switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
            case ACTION_SERVICE_PID:
                onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
                break;
            case ACTION_CLIENT_ID:
                onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
                break;
            case ACTION_MESSAGE_DATA:
                GTTransmitMessage message = (GTTransmitMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
                if (message != null) {
                    onReceiveMessageData(context, message);
                }
                break;
            case ACTION_ONLINE_STATE:
                onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
                break;
            case ACTION_COMMAND_RESULT:
                GTCmdMessage command = (GTCmdMessage) intent.getSerializableExtra(EXTRA_COMMAND);
                if (command != null) {
                    onReceiveCommandResult(context, command);
                }
                break;
            default:
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
