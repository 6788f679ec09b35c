/*
 * Turns each incoming Firebase message into a notification on channel Channel_01. Title and text
 * come from the data map, with fallbacks, and the app's launcher icon is added as the large icon.
 * The notification ID comes from a rotating range that RemotePushManager keeps in shared
 * preferences: the stored "used" ID is read, clamped to the range start, used to post, then
 * advanced and saved for the next message. The manager is given the application context before
 * those preference calls and released after them.
 */
package jp.co.weltafen.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class FirebaseReceiver extends FirebaseMessagingService {
    private final String TAG = "FirebaseReceiver";

    /**
     * This instance keeps no ID state of its own; the start, end and used values live in shared
     * preferences and are reread for every message.
     */
    private RemotePushManager m_pushManager = new RemotePushManager(); //RemoteManager

    private final String APP_TITLE_JAP = "notificationTest";
    private final String CHANNEL_ID = "Channel_01"; //Channel ID

    public FirebaseReceiver() {

    }

    @Override
    public void onMessageReceived(RemoteMessage i_message){
        super.onMessageReceived(i_message);

        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "Init");
        Log.i(TAG, "*------------------------------*");

        Map<String,String> l_data = i_message.getData();
        String l_oTitle = l_data.get("title");
        String l_oContent = l_data.get("body");

        NotificationCompat.Builder l_builder = new NotificationCompat.Builder(this,CHANNEL_ID);
        l_builder.setSmallIcon(android.R.drawable.ic_menu_info_details);

        //Fall back to "message" / "default" when neither title nor body is given
        if(l_oTitle == null && l_oContent == null) {
            l_oTitle = APP_TITLE_JAP;
            l_oContent = l_data.get("message");
            if(l_oContent == null)
                l_oContent = l_data.get("default");
        }
        // The fallback branch runs only when both keys are missing, so a message with just one of
        // them keeps it and gets "" for the other; e.g. {title:"A"} shows title "A" with empty
        // text.
        if(l_oTitle == null)
            l_oTitle = "";
        if(l_oContent == null)
            l_oContent = "";

        l_builder.setContentTitle(l_oTitle);
        l_builder.setContentText(l_oContent);
        l_builder.setTicker(l_oContent);

        //Set the notification method
        l_builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // On Android 8 and later a notification appears only if its channel exists; Channel_01 is
        // created by the Init methods of LocalPush and RemotePushManager.
        l_builder.setChannelId(CHANNEL_ID);

        //icon
        Context l_context = getApplicationContext();
        PackageManager pm = l_context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(l_context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package info cannot be read, the method ends before posting, so
            // nothing is shown and the stored used ID stays as it was.
            return;
        }
        int resourcesIcon = ai.icon;
        Bitmap bmp = BitmapFactory.decodeResource(l_context.getResources(), resourcesIcon);
        l_builder.setLargeIcon(bmp);

        //---------------------------------------------------------------------------------------------------------
        //Intent for the current activity (not attached to the notification)
        //---------------------------------------------------------------------------------------------------------
        //Get Current Activity
        Activity l_currentActivity = UnityPlayer.currentActivity;
        // UnityPlayer.currentActivity is null when no Unity activity exists, so the target class
        // falls back to UnityPlayerActivity.
        boolean l_isExist = l_currentActivity != null;

        Class<?> l_activityClass;
        if( l_isExist )
            l_activityClass = l_currentActivity.getClass();
        else
            l_activityClass = UnityPlayerActivity.class;


        Intent l_intent = new Intent(this, l_activityClass);
        l_intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
        //---------------------------------------------------------------------------------------------------------

        m_pushManager.SetReceiverContext(l_context);

        // A key that was never saved reads as 0, the default in
        // RemotePushManager._loadIntPrefsData.
        int l_usedKey = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_USED_KEY);
        int l_start = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_START_KEY);
        int l_end = m_pushManager.GetRemoteRequestIdRange(m_pushManager.REMOTE_PUSH_END_KEY);

        //Check ID range
        if(l_usedKey < l_start)
            l_usedKey = l_start;

        // With nothing saved yet, used reads 0, so for a range of 100 to 103 the first
        // notification gets ID 100.
        NotificationManagerCompat l_nmc = NotificationManagerCompat.from(this);
        l_nmc.notify(l_usedKey, l_builder.build());

        //IDの範囲を超えたらstartに戻す
        l_usedKey += 1;
        // The end value is exclusive: with start 100 and end 103 the IDs run 100, 101, 102, 100.
        // When start equals end, every message reuses that one ID and replaces the previous
        // notification.
        if(l_usedKey >= l_end)
            l_usedKey = l_start;

        // The next ID must be saved before DestroyReceiverContext, because the write may need the
        // context when no activity exists.
        m_pushManager.SetUsedRequestCode(l_usedKey);
        m_pushManager.DestroyReceiverContext();
    }
}
