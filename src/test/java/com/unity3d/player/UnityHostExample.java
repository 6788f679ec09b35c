/*
 * Runs the camera, local push and remote push plug-ins one after another in one started Unity
 * player activity, printing each result instead of asserting it. Two cameras, back at id 0 and
 * front at id 1, let both camera queries answer true and give the switch a second id to open. Each
 * call that posts work is followed by idle(), and alarms and services are driven by hand through
 * Robolectric.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;

import com.MineRix.EasyWebCam.EasyWebCam;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.weltafen.notification.FirebaseIDListenerService;
import jp.co.weltafen.notification.FirebaseReceiver;
import jp.co.weltafen.notification.LocalPush;
import jp.co.weltafen.notification.RemotePushManager;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part: starts the player activity and calls both plug-ins as Unity's C# side
 * does, printing what comes back. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void runBothPlugins() throws Exception
	{
		UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

		// instance() joins the activity; idle lets what it posted run.
		EasyWebCam cam = EasyWebCam.instance();
		idle();
		System.out.println("back " + cam.IsSupportBackCamera() + ", front " + cam.IsSupportFaceCamera()
				+ ", usable " + EasyWebCam.isCameraUsable() + ", permissions " + EasyWebCam.HasPermissions(0, 0)
				+ ", sdk " + EasyWebCam.getSdkVersion());
		cam.setPreviewResolution(700, 500);
		cam.Play();
		idle();
		System.out.println("preview " + cam.getPreviewWidth() + "x" + cam.getPreviewHeight() + ", enter frame " + cam.getEnterFrame());
		// The device delivers a few frames into the buffers the plug-in queued.
		ShadowCamera camera = shadowOf(cameraOf(cam));
		// Each invocation hands one of the three queued buffers back as a filled frame, which the
		// plug-in passes to DisposeCamData.
		for (int i = 0; i < 3; i++) camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(i));
		cam.setFlash(1);
		cam.setTorch(1);
		// tapFocus sets a focus area, printed next, and the autofocus callback that follows clears
		// it.
		cam.tapFocus();
		System.out.println("flash " + cameraOf(cam).getParameters().getFlashMode() + ", focus area "
				+ cameraOf(cam).getParameters().getFocusAreas().get(0).rect);
		camera.invokeAutoFocusCallback(true, cameraOf(cam));
		cam.SwitchCamera(1);
		idle();
		System.out.println("switched to camera " + ShadowCamera.getLastOpenedCameraId());
		cam.TakePhoto();
		idle();
		// The photo's file path is the DATA column of the first media insert.
		String photo = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA);
		System.out.println("photo saved to " + photo + ", " + new File(photo).length() + " bytes");
		EasyWebCam.getGalleryPath("Main Camera");
		// Shuts the camera down step by step: preview off, running state off, then the camera and
		// the native side released.
		cam.Pause();
		idle();
		cam.Stop();
		cam.Release();

		LocalPush local = new LocalPush();
		local.Init();
		// Schedules a push 5 seconds out with id 1; the alarm is fired at once instead of waiting,
		// and idle lets the receiver post notification 1.
		local.SetPush("message", "title", 5, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		print(shadowOf(notifications).getNotification(1));
		// A second push with id 2 is cancelled before it fires, then every shown notification is
		// deleted.
		local.SetPush("later", "title", 60, 2);
		System.out.println(local.cancelLocalPush(2) + ", alarms left " + alarms.getScheduledAlarms().size());
		System.out.println(local.deleteNotifiedMessage() + ", shown " + shadowOf(notifications).getAllNotifications().size());

		RemotePushManager remote = new RemotePushManager();
		remote.Init();
		// Remote pushes take ids from 100 up to, but not including, 103, so the first message
		// shows as 100.
		remote.SetRequestCodeRange(100, 103);
		// The token refresh stores the registration id that the plug-in reports back.
		Robolectric.setupService(FirebaseIDListenerService.class).onTokenRefresh();
		System.out.println("registration id " + remote.GetRegistrationId());
		Robolectric.setupService(FirebaseReceiver.class).onMessageReceived(new RemoteMessage(Map.of("title", "Remote", "body", "hello")));
		print(shadowOf(notifications).getNotification(100));
	}

	private static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	private static Camera cameraOf(EasyWebCam cam) throws Exception
	{
		// mCamera is read by reflection because this class sits outside the plug-in's package.
		java.lang.reflect.Field field = EasyWebCam.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(cam);
	}

	/** Lets the main thread and the plug-in's camera thread finish what was posted to them. */
	private static void idle()
	{
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	private static void print(Notification notification)
	{
		// Prints the title and text that the notification builder put into the extras.
		System.out.println("notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ "\" \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
	}
}
