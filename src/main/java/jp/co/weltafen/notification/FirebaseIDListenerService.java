/*
 * Receives Firebase instance-ID token refreshes and saves each new token in the "remote_prefs"
 * preferences through RemotePushManager. It lends the manager this service's application context
 * so the save works even when no Unity activity exists.
 */
package jp.co.weltafen.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDListenerService extends FirebaseInstanceIdService {

    private final String TAG = "FBListenService";
    private RemotePushManager m_pushManager = new RemotePushManager();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.i(TAG, "*------------------------------*");
        Log.i(TAG, "onTokenRefresh");
        Log.i(TAG, refreshedToken);
        Log.i(TAG, "*------------------------------*");

        //Context for saving Preferences when no activity is running
        m_pushManager.SetReceiverContext(getApplicationContext());
        m_pushManager.SetRegistrationId(refreshedToken);
        // Clearing the context once the token is committed means the manager holds the service
        // context only while it writes.
        m_pushManager.DestroyReceiverContext();
    }
}
