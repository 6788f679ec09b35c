/*
 * Stand-in for the push service's messaging service: a plain service whose onMessageReceived the
 * subclass overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onMessageReceived(RemoteMessage message)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
