/*
 * Handles the alarm broadcasts scheduled by LocalPush.SetPush and turns each into a notification
 * on Channel_01. It reads the MESSAGE, TITLE and PRIMARY_KEY extras and uses the launcher icon as
 * the large image. Tapping the notification opens UnityPlayerActivity and dismisses it. It posts
 * under PRIMARY_KEY, so LocalPush.deleteNotifiedMessage(int) can remove it with the same request
 * code.
 */
package jp.co.weltafen.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayerActivity;

public class LocalPushReceiver extends BroadcastReceiver {
    private final String TAG = "LocalPushReceiver";

    //Android8.0以上の処理に必要な情報
    //Necessary information for processing by android 8.0 or later
    private final String CHANNEL_ID = "Channel_01";
    private final String REMOTECHANNEL_ID = "RemoteChannel_01";

    public LocalPushReceiver(){
    }

    /**
    * LocalPush Receiver
    * @param i_context : Context
    * @param i_intent  : Intent
    **/
    @Override
    public void onReceive(Context i_context, Intent i_intent) {
        //Get Notified Information
        String l_message   = i_intent.getStringExtra("MESSAGE");
        String l_title   = i_intent.getStringExtra("TITLE");
        // A broadcast without PRIMARY_KEY gets 0, so all such broadcasts share notification ID 0.
        int l_primaryKey = i_intent.getIntExtra("PRIMARY_KEY",0);

        // Intent call Activity
        Intent l_activityIntent = new Intent(i_context,UnityPlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one content
        // intent, which stays valid for the notifications already shown.
        PendingIntent l_contentIntent = PendingIntent.getActivity(i_context,0,l_activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //get Application Information
        PackageManager l_pm = i_context.getPackageManager();
        ApplicationInfo l_ai = null;
        try {
            l_ai = l_pm.getApplicationInfo(i_context.getPackageName(),PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package info cannot be read, no notification is posted for this
            // broadcast.
            return;
        }

        //Set Application Icon
        int l_resourceIcon = l_ai.icon;
        Bitmap l_iconImg = BitmapFactory.decodeResource(i_context.getResources(), l_resourceIcon);

        //Set NotificationInfo
        NotificationCompat.Builder l_notificationBuilder = new NotificationCompat.Builder(i_context,CHANNEL_ID);

        //通知情報
        //Notification Information
        l_notificationBuilder.setTicker(l_message);                        //通知メッセージ
        l_notificationBuilder.setSmallIcon(R.drawable.push_icon);                       //アイコン設定
        l_notificationBuilder.setColor(0x0000FFFF);


        if(l_title == null)
            l_title = "";
        // Missing title or message extras are shown as empty text.
        if(l_message == null)
            l_message = "";

        l_notificationBuilder.setContentTitle(l_title);                    //通知タイトル
        l_notificationBuilder.setContentText(l_message);
        l_notificationBuilder.setLargeIcon(l_iconImg);
        l_notificationBuilder.setWhen(System.currentTimeMillis());         //通知時刻
        l_notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);   //通知方法を設定
        // Auto-cancel together with the content intent means a tap both opens the Unity activity
        // and removes this notification.
        l_notificationBuilder.setAutoCancel(true);                              //通知をタップしたら通知を消す
        l_notificationBuilder.setChannelId(CHANNEL_ID);
        l_notificationBuilder.setContentIntent(l_contentIntent);           //通知時に対される画面情報


        NotificationManagerCompat l_nmc = NotificationManagerCompat.from(i_context);
        // Posting with an ID already shown replaces that notification, so two alarms with the same
        // request code leave one entry.
        l_nmc.notify(l_primaryKey,l_notificationBuilder.build());
    }
}
