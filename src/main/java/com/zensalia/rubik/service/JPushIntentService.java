/*
 * Handles push SDK callbacks: a new client ID is stored in DefaultPreference, and each message
 * payload is parsed from JSON into a Message and shown as a system notification. Tapping the
 * notification broadcasts to NotificationBroadcastReceiver with the message's type, URL and value
 * as extras. The remaining callbacks do nothing.
 */
package com.zensalia.rubik.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.DefaultPreference;
import com.zensalia.rubik.model.domain.Message;

public class JPushIntentService extends GTIntentService {
  @Override
  public void onReceiveServicePid(Context context, int i) {

  }

  @Override
  public void onReceiveClientId(Context context, String clientId) {
    Log.i("TTTT", clientId);
    DefaultPreference.getInstance(context).setClientID(clientId);
  }

  @Override
  public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    byte[] payload = msg.getPayload();
    if (payload != null) {
      // Decoded with the platform default charset; any parse or display failure is logged, and the
      // message is dropped rather than crashing the service.
      String data = new String(payload);
      try {
        Message message = JSON.parseObject(data, Message.class);
        showNotification(context, message);
      } catch (Exception e) {
        Log.e("JPushIntentService", "Failed to handle push message", e);
      }
    }

  }

  @Override
  public void onReceiveOnlineState(Context context, boolean b) {

  }

  @Override
  public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

  }

  private void showNotification(Context context, Message message) {
    // Random id from 0 to 9999 (0.4231 × 10000 → 4231), used as both the notification id and the
    // PendingIntent request code, so each notification keeps its own extras instead of sharing one
    // PendingIntent.
    int notifyId = (int) (Math.random() * 10000);
    Intent buttonIntent = new Intent(this, NotificationBroadcastReceiver.class);
    buttonIntent.setAction("notification_clicked");
    buttonIntent.putExtra("type", 0);
    buttonIntent.putExtra("INTENT_TYPE", message.news_type);
    buttonIntent.putExtra("NEWS_URL", message.news_url);
    buttonIntent.putExtra("NEWS_VALUE", message.news_value);
    PendingIntent btPendingIntent =
        PendingIntent.getBroadcast(this, notifyId, buttonIntent, PendingIntent.FLAG_ONE_SHOT);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    // Auto cancel removes the notification once it is tapped.
    builder.setAutoCancel(true);
    builder.setContentTitle(message.news_title);
    builder.setContentText(message.news_msg);
    builder.setTicker(message.news_title);
    builder.setSmallIcon(R.drawable.push);
    builder.setPriority(Notification.PRIORITY_HIGH); // 优先级
    builder.setDefaults(Notification.DEFAULT_VIBRATE); // 设置默认的震动
    builder.setContentIntent(btPendingIntent);
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    manager.notify(notifyId, builder.build());
  }
}
