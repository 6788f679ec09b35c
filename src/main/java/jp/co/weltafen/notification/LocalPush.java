/*
 * Gives Unity callers local notifications. Init registers channel Channel_01 on Android 8 and
 * later, and SetPush schedules a one-shot alarm that broadcasts to LocalPushReceiver after a delay
 * in seconds. cancelLocalPush drops a scheduled alarm by its request code, and
 * deleteNotifiedMessage removes notifications already shown. Each method takes its context from
 * UnityPlayer.currentActivity. The request code links the alarm's PendingIntent to the ID under
 * which LocalPushReceiver posts the notification.
 */
package jp.co.weltafen.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalPush {
    private final String TAG = "LocalPushManager";

    //Android8.0以上の処理に必要な情報
    //Necessary information for processing by android 8.0 or later
    private final String CHANNEL_NAME = "通知";
    /**
     * LocalPushReceiver and FirebaseReceiver post to this same channel ID, so the channel made in
     * Init governs their sound, vibration and lights on Android 8 and later.
     */
    private final String CHANNEL_ID = "Channel_01";
    private final String REMOTE_NAME = "お知らせ";
    private final String REMOTECHANNEL_ID = "RemoteChannel_01";

    public LocalPush(){
    }

    /**
     * LocalPush Cancel
     * @param  :  Push Id
     * @return :  Result of the cancellation
    **/
    public String cancelLocalPush(int removeNotificationId){
        String result = "";
        Context l_context = UnityPlayer.currentActivity.getApplicationContext();

        // ResultPendingIntent
        Intent in = new Intent(l_context, LocalPushReceiver.class);
        // Intent.filterEquals ignores extras and flags, so this bare intent with the same request
        // code resolves to the PendingIntent that SetPush created.
        PendingIntent sender = PendingIntent.getBroadcast(
                                    l_context,
                                    removeNotificationId,
                                    in,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                );

        // cancel
        AlarmManager am = (AlarmManager)l_context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        // The alarm is removed from AlarmManager first, then the PendingIntent itself is
        // invalidated.
        sender.cancel();

        // The same string is returned whether or not an alarm existed for this code.
        result = "CancelLocalPushSuccess";
        return result;
    }

    /**
    * Delete Notified Message
    * @return : Delete Result
    **/
    public String deleteNotifiedMessage(){
        String result = "";
        Context l_context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager nm = (NotificationManager)l_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This removes every notification the app is showing, both local and remote.
        nm.cancelAll();

        result = "DeleteNotifiedMessageSuccess";
        return result;
    }

    /**
    * Delete Notified Message
    * @return : Delete Result
    **/
    public String deleteNotifiedMessage(int notificationId){
        String result = "";
        Context l_context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager nm = (NotificationManager)l_context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Local notifications are posted with the request code as their ID, so passing the code
        // given to SetPush removes that one; e.g. 5 returns "DeleteNotifiedMessage5Success".
        nm.cancel(notificationId);

        result = "DeleteNotifiedMessage" + notificationId + "Success";
        return result;
    }

    /**
    * Initialization
    **/
    public void Init(){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "Init");
        Log.i(TAG, "*------------------------------*");

        //Create Channel Info (only Android 8 or later)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getSystemService(Class) and NotificationChannel are only reached inside this Android
            // 8 check.
            Activity l_currentAc = UnityPlayer.currentActivity;

            //Managerの取得
            //Get Manager
            NotificationManager nm = l_currentAc.getSystemService(NotificationManager.class);

            //ChannelInfoMaking
            NotificationChannel NChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            NChannel.enableVibration(true);
            NChannel.enableLights(true);
            NChannel.setLightColor(Color.GREEN);

            //Channel Regist
            nm.createNotificationChannel(NChannel);
        }
    }

    /**
    * Set Push
    * @param  : message Notified Message
    * @param  : title Notified Title
    * @param  : time
    * @param  : requestCode
    **/
    public void SetPush(String i_message, String i_title, int i_time, int i_requestCode){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "Set Push");
        Log.i(TAG, String.valueOf(i_message));
        Log.i(TAG, String.valueOf(i_title));
        Log.i(TAG, String.valueOf(i_time));
        Log.i(TAG, String.valueOf(i_requestCode));
        Log.i(TAG, "*------------------------------*");

        Activity l_currentAc = UnityPlayer.currentActivity;

        Context l_context = l_currentAc.getApplicationContext();

        //IntentへPush用の情報の書き込み
        //Write Push information to Intent
        Intent l_intent = new Intent(l_context, LocalPushReceiver.class);
        l_intent.putExtra("MESSAGE",i_message);
        l_intent.putExtra("TITLE",i_title);
        // PRIMARY_KEY becomes the notification ID in LocalPushReceiver, so scheduling again with
        // the same code shows in the same notification slot.
        l_intent.putExtra("PRIMARY_KEY",i_requestCode);

        int l_flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        l_intent.setFlags(l_flag);


        //アラーム登録
        //Alarm Regist
        int l_pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        _alarmSet(l_context, i_requestCode, l_intent, i_time, l_pendingFlag);
    }

    /**
    * LocalPush Set
    **/
    private void _alarmSet(Context i_context, int i_requestCode, Intent i_intent, int i_time, int i_pendingFlag){

        //時間の設定
        //Setting Time
        Calendar l_calendar = Calendar.getInstance();
        l_calendar.setTimeInMillis(System.currentTimeMillis());
        // i_time is seconds from now; e.g. 3600 targets about one hour later. A zero or negative
        // value gives a time already past, which AlarmManager fires at once.
        l_calendar.add(Calendar.SECOND, i_time);

        //通知の登録
        //Notification Regist
        PendingIntent l_sender = PendingIntent.getBroadcast(i_context, i_requestCode, i_intent, i_pendingFlag);
        AlarmManager l_manager = (AlarmManager)i_context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; from API 19 set() is inexact, so
        // delivery can come somewhat later.
        l_manager.set(AlarmManager.RTC_WAKEUP, l_calendar.getTimeInMillis(), l_sender);
    }

}
