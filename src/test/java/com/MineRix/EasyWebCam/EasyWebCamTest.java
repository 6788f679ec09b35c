/*
 * Exercises the EasyWebCam plug-in under Robolectric, inside a started Unity player activity that
 * has one back-facing camera at id 0. Each test takes a fresh instance and drives it with the
 * calls Unity makes. It then checks the camera's parameters and queued preview buffers, the toasts
 * and media inserts, and the lines printed to the captured standard output, where the native calls
 * and UnitySendMessage appear. Posted work runs only when idle() drains the loopers, so each
 * asynchronous call is followed by it.
 */
package com.MineRix.EasyWebCam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EasyWebCamTest
{
	/**
	 * Collects everything printed during a test; the native bridge calls and messages to
	 * GameObjects are checked by searching this text.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * The real standard output, put back after each test.
	 */
	private PrintStream out;
	private UnityPlayerActivity activity;
	private EasyWebCam cam;

	@Before
	public void startPlayer()
	{
		out = System.out;
		// Autoflush, so each printed line is in the buffer as soon as it is written.
		System.setOut(new PrintStream(printed, true));
		activity = Robolectric.setupActivity(UnityPlayerActivity.class);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Only id 0 is registered and it faces back, so the front-camera query answers false.
		ShadowCamera.addCameraInfo(0, back);
		// Clears the shared instance so that instance() builds a new one for this test's activity
		// instead of reusing one from an earlier test.
		EasyWebCam.instance = null;
		cam = EasyWebCam.instance();
		// Runs whatever instance() posted before the test begins.
		idle();
	}

	@After
	public void restoreOut()
	{
		// Without this, later tests would keep printing into this test's buffer.
		System.setOut(out);
	}

	private static void idle()
	{
		// Drains each looper, so work posted to the main thread or any other looper runs now, on
		// the test's thread.
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
	}

	private Camera play()
	{
		cam.Play();
		idle();
		// Null when Play opened no camera.
		return cam.mCamera;
	}

	@Test
	public void instanceJoinsTheActivityAndAnswersTheQueries()
	{
		// The plug-in adds itself as the activity's first fragment.
		assertSame(cam, activity.getFragmentManager().getFragments().get(0));
		assertTrue(cam.IsSupportBackCamera());
		assertFalse(cam.IsSupportFaceCamera());
		assertTrue(EasyWebCam.isCameraUsable());
		assertEquals(35, EasyWebCam.getSdkVersion());
	}

	@Test
	public void playOpensTheClosestSupportedSizeAndHandsFramesToTheNativeSide()
	{
		// 700x500 is not an offered size, so Play has to pick the nearest one the camera offers.
		cam.setPreviewResolution(700, 500);
		Camera camera = play();
		assertEquals(640, cam.getPreviewWidth());
		assertEquals(480, cam.getPreviewHeight());
		// The chosen size reaches the camera's parameters, not only the getters.
		assertEquals("640x480", camera.getParameters().get("preview-size"));
		assertEquals(2908, cam.getEnterFrame());
		ShadowCamera shadow = shadowOf(camera);
		// Play queues three preview buffers for the camera to fill.
		assertEquals(3, shadow.getAddedCallbackBuffers().size());
		shadow.invokePreviewCallback(cam.mPreviewBuffers[0]);
		// setResolution still receives the requested 700x500, while DisposeCamData receives the
		// chosen 640x480 and the whole buffer.
		assertTrue(printed.toString().contains("native setResolution 700x500"));
		assertTrue(printed.toString().contains("native DisposeCamData 640x480 529096 bytes, frame"));
		// The buffer goes back to the camera.
		assertEquals(4, shadow.getAddedCallbackBuffers().size());
	}

	@Test
	public void playDoesNothingWithoutTheCameraPermission()
	{
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		// Denying the permission after setup is enough, because the check is made again when Play
		// runs.
		assertFalse(EasyWebCam.isCameraUsable());
		assertNull(play());
		assertEquals(9000, cam.getEnterFrame());
	}

	@Test
	public void framesWhileNotRunningAreDroppedButTheirBuffersReturned()
	{
		ShadowCamera shadow = shadowOf(play());
		// Setting the flag directly makes a frame arrive while the camera is still open but the
		// plug-in is no longer running.
		cam.isRunning = false;
		byte[] buffer = cam.mPreviewBuffers[1];
		shadow.invokePreviewCallback(buffer);
		assertFalse(printed.toString().contains("DisposeCamData"));
		// The dropped frame's buffer is queued again, so the camera does not run out of buffers.
		assertEquals(4, shadow.getAddedCallbackBuffers().size());
		// A frame already dispatched when the camera is stopped goes back to its own camera.
		cam.Stop();
		shadow.invokePreviewCallback(buffer);
		assertEquals(5, shadow.getAddedCallbackBuffers().size());
	}

	@Test
	public void pauseStopAndResume()
	{
		Camera camera = play();
		// Pause stops the preview but keeps the camera open.
		cam.Pause();
		idle();
		assertFalse(shadowOf(camera).isPreviewing());
		// The activity pausing releases the camera and clears the reference.
		cam.onPause(true);
		assertTrue(shadowOf(camera).isReleased());
		assertNull(cam.mCamera);
		// Resuming reopens the camera and restarts the preview, because the plug-in had not been
		// stopped.
		cam.onPause(false);
		idle();
		assertTrue(shadowOf(cam.mCamera).isPreviewing());
		cam.Stop();
		assertEquals(900, cam.getEnterFrame());
		// After Stop, resuming the activity leaves the camera closed.
		cam.onPause(false);
		idle();
		assertNull(cam.mCamera);
		play();
		// Release closes the camera and tells the native side to stop running and to release.
		cam.Release();
		assertNull(cam.mCamera);
		assertTrue(printed.toString().contains("native StopRunning"));
		assertTrue(printed.toString().contains("native Release"));
	}

	@Test
	public void switchCameraReopensOnlyForAnotherIndex()
	{
		Camera camera = play();
		// Index 0 is the camera already open, so nothing is reopened.
		cam.SwitchCamera(0);
		assertSame(camera, cam.mCamera);
		// Another index releases the open camera and opens that id.
		cam.SwitchCamera(1);
		idle();
		assertTrue(shadowOf(camera).isReleased());
		assertNotSame(camera, cam.mCamera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void flashKeepsTheOldModeWhenTheNewOneIsNotSupported()
	{
		Camera camera = play();
		// Before any supported modes are set, mode 1 is applied as on.
		cam.setFlash(1);
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		// From here the camera lists only auto, off and torch, so on is no longer accepted.
		shadowOf(camera.getParameters()).setSupportedFlashModes("auto", "off", "torch");
		cam.setFlash(2);
		// Mode 2 applied off; mode 1 asks for on, which is not listed, so off stays.
		cam.setFlash(1);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		// Torch has its own call, and since it is listed it is applied.
		cam.setTorch(1);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// With no supported list at all, the request is refused with a toast.
		camera.getParameters().remove("flash-mode-values");
		cam.setFlash(1);
		assertEquals("flash light not supported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void focusAreaIsA300SquareInsideTheCameraRange()
	{
		// Fractions 0 to 1 map onto the camera's -1000 to 1000 range, with a 300-wide square
		// around the point: 0.5 gives centre 0, so -150 to 150, and 0.75 gives 500, so 350 to 650.
		assertEquals(new Rect(-150, -150, 150, 150), EasyWebCam.FocusArea(0.5f, 0.5f));
		assertEquals(new Rect(350, -150, 650, 150), EasyWebCam.FocusArea(0.75f, 0.5f));
		// At the corner, x 0 gives centre -1000 and y 1 gives 1000; the square is pushed back
		// inside, to -1000..-700 and 700..1000, instead of crossing the edge.
		assertEquals(new Rect(-1000, 700, -700, 1000), EasyWebCam.FocusArea(0f, 1f));
	}

	@Test
	public void focusModesAndTapFocus()
	{
		Camera camera = play();
		shadowOf(camera.getParameters()).setSupportedFocusModes("auto", "continuous-picture");
		// Mode 2 picks continuous picture and sets no focus area.
		cam.setFocusMode(2);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
		assertNull(camera.getParameters().getFocusAreas());
		// Mode 1 picks auto, sets the centre focus square and starts an autofocus.
		cam.setFocusMode(1);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
		assertEquals(new Rect(-150, -150, 150, 150), camera.getParameters().getFocusAreas().get(0).rect);
		assertEquals(1, cam.mFocusMode);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// A successful autofocus clears the focus area and marks the camera as autofocused.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertNull(camera.getParameters().getFocusAreas());
		assertTrue(cam.isAutoFocus);
		// 3 leaves the stored mode unchanged.
		cam.setFocusMode(3);
		assertEquals(1, cam.mFocusMode);
	}

	@Test
	public void takePhotoSavesTheRotatedJpegAtTheChosenSize() throws Exception
	{
		Camera camera = play();
		// Taking a photo first sets the picture size to 640x480, the chosen preview size.
		cam.TakePhoto();
		idle();
		assertEquals("640x480", camera.getParameters().get("picture-size"));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40x20 JPEG without an orientation tag is handed to the picture callback as if the
		// camera had taken it.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		cam.PhotoCallback.onPictureTaken(jpeg.toByteArray(), camera);
		// The saved file's path is the DATA column of the second media insert.
		String path = shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString(MediaStore.MediaColumns.DATA);
		assertTrue(path.contains("/AppTest/PicTest_"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(path));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// Without a tag, the image is saved turned a quarter: 40x20 becomes 20 wide and 40 high.
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		// The preview runs again after the picture.
		assertTrue(shadowOf(camera).isPreviewing());
		// The orientation tag comes from the captured JPEG: 1 keeps it upright.
		File tagged = new File(activity.getCacheDir(), "tagged.jpg");
		try (FileOutputStream file = new FileOutputStream(tagged)) { jpeg.writeTo(file); }
		ExifInterface exif = new ExifInterface(tagged.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
		exif.saveAttributes();
		cam.PhotoCallback.onPictureTaken(Files.readAllBytes(tagged.toPath()), camera);
		// The tagged copy's file is the third insert.
		path = shadowOf(activity.getContentResolver()).getInsertStatements().get(2).getContentValues().getAsString(MediaStore.MediaColumns.DATA);
		assertEquals(40, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void galleryPathGoesToTheGameObjectAndRefreshScans()
	{
		// The path goes to the named GameObject's receiveGalleryPath method through
		// UnitySendMessage, which prints it.
		EasyWebCam.getGalleryPath("Main Camera");
		assertTrue(printed.toString().contains("UnitySendMessage Main Camera receiveGalleryPath /"));
		// Refresh hands the path to the media scanner.
		EasyWebCam.Refresh("/sdcard/AppTest/a.jpg");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/AppTest/a.jpg"));
	}

	@Test
	public void startRunningAndAdd()
	{
		cam.StartRunning();
		assertEquals(780, cam.getEnterFrame());
		assertTrue(printed.toString().contains("native StartRunning"));
		assertEquals(10, EasyWebCam.add(3, 4));
	}
}
