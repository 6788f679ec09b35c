/*
 * Checks the notification plug-ins in a started Unity player activity. Local pushes are scheduled
 * as alarms and posted by LocalPushReceiver. RemotePushManager keeps the remote pushes' id range,
 * used id and registration id between instances. Alarms are fired by hand through the shadow alarm
 * manager, and posted notifications are read back by id from the shadow notification manager to
 * check their title, text, icon and channel.
 */
package jp.co.weltafen.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	private UnityPlayerActivity activity;
	private ShadowNotificationManager notifications;
	private ShadowAlarmManager alarms;

	@Before
	public void startPlayer()
	{
		// Starting the activity also makes it the player's current activity.
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		notifications = shadowOf(activity.getSystemService(NotificationManager.class));
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	private static CharSequence text(Notification notification, String key)
	{
		return notification.extras.getCharSequence(key);
	}

	@Test
	public void localPushAlarmPostsTheNotification()
	{
		LocalPush push = new LocalPush();
		push.Init();
		// Init creates Channel_01 with default importance.
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, activity.getSystemService(NotificationManager.class).getNotificationChannel("Channel_01").getImportance());
		long before = System.currentTimeMillis();
		// 5 is a delay in seconds, and 7 becomes the notification id.
		push.SetPush("message", "title", 5, 7);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// RTC_WAKEUP uses wall-clock time, so the trigger must be at least 5000 ms after the time
		// read before scheduling.
		assertTrue(alarm.triggerAtTime >= before + 5000);
		alarms.fireAlarm(alarm);
		// The fired alarm's broadcast is delivered through the main looper, so it must drain
		// before the notification exists.
		ShadowLooper.idleMainLooper();
		Notification shown = notifications.getNotification(7);
		assertEquals("title", text(shown, Notification.EXTRA_TITLE));
		assertEquals("message", text(shown, Notification.EXTRA_TEXT));
		assertEquals(R.drawable.push_icon, shown.getSmallIcon().getResId());
		assertEquals("Channel_01", shown.getChannelId());
	}

	@Test
	public void missingTitleAndMessageBecomeEmptyText()
	{
		// PRIMARY_KEY alone sets the id; with no title or message extras, the notification gets
		// empty strings rather than null.
		new LocalPushReceiver().onReceive(activity, new Intent().putExtra("PRIMARY_KEY", 3));
		Notification shown = notifications.getNotification(3);
		assertEquals("", text(shown, Notification.EXTRA_TITLE));
		assertEquals("", text(shown, Notification.EXTRA_TEXT));
	}

	@Test
	public void cancelAndDeleteLocalPushes()
	{
		LocalPush push = new LocalPush();
		push.SetPush("message", "title", 60, 2);
		// Cancelling id 2 removes its alarm and returns a status string.
		assertEquals("CancelLocalPushSuccess", push.cancelLocalPush(2));
		assertNull(alarms.peekNextScheduledAlarm());
		LocalPushReceiver receiver = new LocalPushReceiver();
		receiver.onReceive(activity, new Intent().putExtra("PRIMARY_KEY", 1));
		receiver.onReceive(activity, new Intent().putExtra("PRIMARY_KEY", 2));
		// The first notification still opens the app.
		assertFalse(shadowOf(notifications.getNotification(1).contentIntent).isCanceled());
		// Deleting by id removes only that notification; the form without arguments removes the
		// rest.
		assertEquals("DeleteNotifiedMessage1Success", push.deleteNotifiedMessage(1));
		assertNull(notifications.getNotification(1));
		assertEquals(1, notifications.size());
		assertEquals("DeleteNotifiedMessageSuccess", push.deleteNotifiedMessage());
		assertEquals(0, notifications.size());
	}

	@Test
	public void remotePushKeepsItsRangeAndRegistrationId()
	{
		RemotePushManager remote = new RemotePushManager();
		remote.Init();
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, activity.getSystemService(NotificationManager.class).getNotificationChannel("Channel_01").getImportance());
		remote.SetRequestCodeRange(100, 103);
		remote.SetUsedRequestCode(101);
		remote.SetRegistrationId("token");
		// A new instance reads the same range, used id and registration id, so these settings
		// outlive the object that set them.
		RemotePushManager later = new RemotePushManager();
		assertEquals(100, later.GetRemoteRequestIdRange(later.REMOTE_PUSH_START_KEY));
		assertEquals(103, later.GetRemoteRequestIdRange(later.REMOTE_PUSH_END_KEY));
		assertEquals(101, later.GetRemoteRequestIdRange(later.REMOTE_PUSH_USED_KEY));
		assertEquals("token", later.GetRegistrationId());
		// The one-argument form changes only the end of the range.
		remote.SetRequestCodeRange(5);
		assertEquals(5, later.GetRemoteRequestIdRange(later.REMOTE_PUSH_END_KEY));
	}

	@Test
	public void tokenRefreshIsStoredWithNoActivityRunning()
	{
		FirebaseIDListenerService service = Robolectric.setupService(FirebaseIDListenerService.class);
		// The refresh must still store the token with no current activity; the activity is
		// restored before the value is read back.
		UnityPlayer.currentActivity = null;
		service.onTokenRefresh();
		UnityPlayer.currentActivity = activity;
		// The instance id keeps one token once made, so the stored value must equal it.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), new RemotePushManager().GetRegistrationId());
	}

	@Test
	public void dataMessagesFallBackToMessageThenDefault()
	{
		FirebaseReceiver receiver = Robolectric.setupService(FirebaseReceiver.class);
		// With no range set, each remote message here lands on id 0.
		receiver.onMessageReceived(new RemoteMessage(Map.of("title", "Title", "body", "Body")));
		assertEquals("Title", text(notifications.getNotification(0), Notification.EXTRA_TITLE));
		assertEquals("Body", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
		// Without a title, notificationTest is used, and message wins over default for the text.
		receiver.onMessageReceived(new RemoteMessage(Map.of("message", "Message", "default", "Default")));
		assertEquals("notificationTest", text(notifications.getNotification(0), Notification.EXTRA_TITLE));
		assertEquals("Message", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
		receiver.onMessageReceived(new RemoteMessage(Map.of("default", "Default")));
		assertEquals("Default", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
		// With none of body, message or default, the text is empty.
		receiver.onMessageReceived(new RemoteMessage(Map.of("title", "Only title")));
		assertEquals("", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
	}

	@Test
	public void notificationIdsCycleThroughTheRangeWithEndExclusive()
	{
		FirebaseReceiver receiver = Robolectric.setupService(FirebaseReceiver.class);
		RemotePushManager remote = new RemotePushManager();
		remote.SetRequestCodeRange(100, 103);
		// The end of 100..103 is exclusive, so after 102 the ids wrap back to 100.
		int[] expected = {100, 101, 102, 100};
		for (int id : expected)
		{
			receiver.onMessageReceived(new RemoteMessage(Map.of("body", "to " + id)));
			assertEquals("to " + id, text(notifications.getNotification(id), Notification.EXTRA_TEXT));
		}
		// With the end lowered to 5, below the start of 100, the second message shows as id 5 and
		// the used id stays 5.
		remote.SetRequestCodeRange(5);
		receiver.onMessageReceived(new RemoteMessage(Map.of("body", "first")));
		receiver.onMessageReceived(new RemoteMessage(Map.of("body", "second")));
		assertEquals("second", text(notifications.getNotification(5), Notification.EXTRA_TEXT));
		assertEquals(5, remote.GetRemoteRequestIdRange(remote.REMOTE_PUSH_USED_KEY));
	}
}
