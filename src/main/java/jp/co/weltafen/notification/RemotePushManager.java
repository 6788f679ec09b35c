/*
 * Keeps the bookkeeping for remote push in the private "remote_prefs" SharedPreferences: a
 * notification ID range (start and end), the next ID to use, and the registration token. Unity
 * code calls Init and the setters and getters, and the Firebase services use it to store tokens
 * and rotate IDs. Every read and write goes through _getSharedPrefs. That helper uses the current
 * Unity activity's application context when there is one and otherwise m_firebaseContext. So
 * callers with no activity must call SetReceiverContext first, and may call DestroyReceiverContext
 * after. Unsaved ints read as 0 and unsaved strings as "".
 */
package jp.co.weltafen.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class RemotePushManager {

    private final String TAG = "RemotePushManager"; //Debug
    /**
     * Set only by SetReceiverContext and read only when UnityPlayer.currentActivity is null.
     */
    private Context m_firebaseContext;              //Context for saving Preferences

    //リモートのPush通知に必要なID情報
    //ID information required for remote push notification
    private final String REMOTE_PUSH_DATA_NAME = "remote_prefs";
    /**
     * These three keys are public so FirebaseReceiver can pass them to GetRemoteRequestIdRange.
     */
    public final String REMOTE_PUSH_START_KEY = "remote_push_start_key";
    public final String REMOTE_PUSH_END_KEY = "remote_push_end_key";
    public final String REMOTE_PUSH_USED_KEY = "remote_push_used_key";
    private final String REMOTE_PUSH_REGIST_KEY = "remote_push_regist_key";

    //Androidd8用処理に必要な情報
    //Information for processing by Android 8
    private final String CHANNEL_NAME = "通知";               
    private final String CHANNEL_ID = "Channel_01";          





    public RemotePushManager(){
    }







    /**
     *  Initialize.
     */
    public void Init(){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "Init");
        Log.i(TAG, "*------------------------------*");

        // Android 8対応のチャンネル作成
        // Channel creation for Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity l_currentAc = UnityPlayer.currentActivity;

            //Managerの取得
            //Manager acquisition
            NotificationManager notificationManager = l_currentAc.getSystemService(NotificationManager.class);

            //ChannelInfoMaking
            NotificationChannel channel1 = new NotificationChannel(
                                                                    CHANNEL_ID,
                                                                    CHANNEL_NAME,
                                                                    NotificationManager.IMPORTANCE_DEFAULT
                                                                  );
            //Channel Regist
            notificationManager.createNotificationChannel(channel1);
        }
    }

    /**
     *  Set NotificationId Range.
     */
    public void SetRequestCodeRange(int i_startCode, int i_endCode){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "SetRequestCodeRange");
        Log.i(TAG,String.valueOf(i_startCode));
        Log.i(TAG,String.valueOf(i_endCode));
        Log.i(TAG, "*------------------------------*");

        // Start and end are committed together in one edit. FirebaseReceiver treats end as
        // exclusive, so (100, 110) gives IDs 100 to 109.
        HashMap<String,Integer> l_idDatas = new HashMap<String, Integer>();
        l_idDatas.put(REMOTE_PUSH_START_KEY,i_startCode);
        l_idDatas.put(REMOTE_PUSH_END_KEY,i_endCode);
        _savePrefsIntData(l_idDatas);
    }
    public void SetRequestCodeRange(int i_requestCode){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "SetRequestCodeRange");
        Log.i(TAG,String.valueOf(i_requestCode));
        Log.i(TAG, "*------------------------------*");

        HashMap<String,Integer> l_idDatas = new HashMap<String, Integer>();
        // Start and end are both the one code, so FirebaseReceiver posts every remote notification
        // under it, each replacing the last.
        l_idDatas.put(REMOTE_PUSH_START_KEY,i_requestCode);
        l_idDatas.put(REMOTE_PUSH_END_KEY,i_requestCode);
        _savePrefsIntData(l_idDatas);
    }

    /**
     *  Set Used Notification ID.
     */
    public void SetUsedRequestCode(int i_requestCode){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "SetUsedRequestCode");
        Log.i(TAG,String.valueOf(i_requestCode));
        Log.i(TAG, "*------------------------------*");

        HashMap<String,Integer> l_idDatas = new HashMap<String, Integer>();
        // This holds the ID the next remote notification will use; FirebaseReceiver writes it back
        // after each post.
        l_idDatas.put(REMOTE_PUSH_USED_KEY,i_requestCode);
        _savePrefsIntData(l_idDatas);
    }

    /**
     *  Set RegistrationId.
     */
    public void SetRegistrationId(String i_registrationId){
        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "SetRegistrationId");
        Log.i(TAG,i_registrationId);
        Log.i(TAG, "*------------------------------*");

        HashMap<String,String> l_idData = new HashMap<String, String>();
        l_idData.put(REMOTE_PUSH_REGIST_KEY,i_registrationId);
        // Until a token has been saved here, GetRegistrationId returns "".
        _savePrefsStringData(l_idData);
    }


    /**
     *Set ReceiverContext
     */
    public void SetReceiverContext(Context i_context){
        // The caller owns this context's lifetime; it is kept until DestroyReceiverContext or a
        // later set.
        m_firebaseContext = i_context;
    }

    /**
     * Destroy ReceiverContext
     */
    public void DestroyReceiverContext(){
        m_firebaseContext = null;
    }




    /**
     *  Get stored Notification ID value.
     */
    public int GetRemoteRequestIdRange(String i_key){
        // i_key should be one of the three public ID keys; a key not saved yet gives 0.
        return _loadIntPrefsData(i_key);
    }

    /**
     *  Get RegistrationId.
     */
    public String GetRegistrationId(){
        return _loadStringPrefsData(REMOTE_PUSH_REGIST_KEY);
    }








    /**
     *  Save Preferences data.
     */
    private void _savePrefsIntData(HashMap<String,Integer> i_data){
        // Each save helper puts all entries into one editor and commits synchronously, so the
        // values are written together before the call returns.
        SharedPreferences.Editor editor = _getSharedPrefs().edit();
        for(String key: i_data.keySet())
            editor.putInt(key,i_data.get(key));
        editor.commit();
    }
    private void _savePrefsStringData(HashMap<String,String> i_data){
        SharedPreferences.Editor editor = _getSharedPrefs().edit();
        for(String key: i_data.keySet())
            editor.putString(key,i_data.get(key));
        editor.commit();
    }

    /**
     *  Load Preferences data.
     */
    private int _loadIntPrefsData(String i_key){
        return _getSharedPrefs().getInt(i_key,0);
    }
    private String _loadStringPrefsData(String i_key){
        return _getSharedPrefs().getString(i_key,"");
    }

    /**
     * Get SharedPreferences
     */
    private SharedPreferences _getSharedPrefs(){
        // Get Activity Information
        Activity l_currentActivity = UnityPlayer.currentActivity;

        SharedPreferences l_prefs = null;
        // The activity's application context is preferred. With no activity, m_firebaseContext is
        // used, and it must already have been set through SetReceiverContext. Both paths open the
        // same app-wide "remote_prefs" file in private mode.
        if( l_currentActivity != null ){
            l_prefs = l_currentActivity.getApplicationContext().getSharedPreferences(REMOTE_PUSH_DATA_NAME, Context.MODE_PRIVATE);
        }
        else{
            l_prefs = m_firebaseContext.getSharedPreferences(REMOTE_PUSH_DATA_NAME,Context.MODE_PRIVATE);
        }

        return l_prefs;
    }
}
