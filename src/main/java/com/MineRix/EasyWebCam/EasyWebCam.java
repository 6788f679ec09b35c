/*
 * Wraps the legacy android.hardware.Camera API for a Unity player as a headless fragment
 * singleton. Play opens the camera on a background handler thread and sends its preview to an
 * offscreen SurfaceTexture. It queues three reusable byte buffers, and while isRunning is set each
 * filled frame is handed to NatInterface.DisposeCamData and then returned to the camera. Flash,
 * torch and focus calls change parameters on the open camera directly from the caller's thread.
 * TakePhoto captures on the handler thread, rotates the JPEG by its EXIF orientation, writes it to
 * external storage and registers it with MediaStore.
 */
package com.MineRix.EasyWebCam;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EasyWebCam extends Fragment
{
	public static final String PERMISSION_NAMES    = "PermissionNames";
	/**
	 * Singleton slot, also assigned by the constructor so any construction replaces it.
	 */
	public static EasyWebCam instance;
	public SurfaceTexture surfacetexture;
	public int mPreviewWidth;
	public int mPreviewHeight;
	/**
	 * Camera id passed to Camera.open; the constructor sets it to the back-facing id.
	 */
	int mCameraIndex = 0;
	/**
	 * Last focus mode code accepted by setFocusMode; 2 maps to continuous-picture in FocusMode.
	 */
	int mFocusMode = 2;
	/**
	 * Flash code kept by setFlash; 0 falls to the default branch of FlashMode, which is auto.
	 */
	int mFlashMode = 0;
	/**
	 * Set to different codes at different steps of start and stop, and returned by getEnterFrame.
	 */
	int enterFrame = 9000;
	Camera         mCamera; // 摄像机实例
	Camera.Size    mResolution; // 分辨率
	public int previewFormat;
	/**
	 * Three preview buffers that the camera fills in turn and onPreviewFrame hands back.
	 */
	public byte[][]mPreviewBuffers;
	/**
	 * Static, so every instance shares the one camera thread that InitializeThreads creates.
	 */
	static Handler mCameraHandler;
	static HandlerThread mCameraThread;
	/**
	 * Gates whether frames reach the native side; true once Play finishes setup, false after close
	 * or Release.
	 */
	boolean isRunning = false;
	/**
	 * Remembers that playback was requested, so onPause(false) can restart it; only Stop clears
	 * it.
	 */
	boolean isPlaying = false;
	boolean isAutoFocus = false;
	
	static
	{
		// Loads the native library once, when the class is first used, before any instance exists.
		System.loadLibrary("EasyWebCam");
		instance = null;
	}
	
    public static EasyWebCam instance()
    {  
    	if(instance == null)
    	{
    		instance = new EasyWebCam();
    		// Adds the fragment with container id 0, so it has no view and exists only to live in
    		// the activity.
    		UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(0 , instance).commit();
    		// Play, Pause and TakePhoto post to mCameraHandler, so they need this call to have run
    		// first.
    		instance.InitializeThreads();
    	} 
    	
        return instance;  
    }  
    
	public EasyWebCam() 
	{
		instance = this;
		mCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
		mPreviewWidth = 640;
		mPreviewHeight = 480;
		// The preview needs a target even though nothing is shown; an unattached SurfaceTexture
		// serves as one.
		surfacetexture = new SurfaceTexture(10);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	public int[] setPreviewResolution(int width , int height)
	{
		mPreviewWidth  = width;
		mPreviewHeight = height;
		
		// Only stores the new size and reports it to the native side; an open camera keeps its old
		// size until Play runs again.
		NatInterface.setResolution(mPreviewWidth, mPreviewHeight);
		
		return new int[]{mPreviewWidth, mPreviewHeight};
	}
	
	void InitializeThreads() 
	{
		// Guard against a second thread, because the handler fields are static.
		if(mCameraThread != null) return;
		mCameraThread = new HandlerThread("EasyCamThread",Process.THREAD_PRIORITY_FOREGROUND);
		mCameraThread.start();
		mCameraHandler = new Handler(mCameraThread.getLooper());
	}
	
	/**
	 * 相机是否可用
	 */
	public static boolean isCameraUsable() 
	{
        return (PackageManager.PERMISSION_GRANTED ==
		                    PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA));
	}
	
	public void SwitchCamera(int nextCameraIdx)
	{
		if(nextCameraIdx == mCameraIndex) return;
		// Releases on the caller's thread, not the camera thread, before the index changes.
		if(mCamera != null) {mCamera.stopPreview(); mCamera.release(); mCamera = null;}
		mCameraIndex = nextCameraIdx;
		// Reopens with the new index only if the camera was running; otherwise the next Play uses
		// it.
		if(isRunning) Play();
	}

    public static int HasPermissions(final int order , final int cameraIndex)
    {
    	return 1;
    }
	
    public void Pause() 
    {
    	mCameraHandler.post(new Runnable() 
		{
			@Override
			public void run() {
				// Only stops the preview; the camera stays open and isRunning is unchanged, so
				// frames just stop arriving.
				if (mCamera == null) return;
				mCamera.stopPreview();
			}
		});
    }
	
	public void Play() 
	{
		boolean granted = (UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
		if(!granted) return;
		
		if(mPreviewBuffers == null)
		{
			// NV21, the default preview format, uses 12 bits per pixel. Multiplying before
			// dividing keeps 12/8 from truncating to 1: 640*480*12/8 = 460800, plus 4096 spare
			// bytes, gives 464896.
			int max_length = mPreviewWidth * mPreviewHeight * 12/8+ 256 * 16;
			// Allocated only when null; close and Release clear the buffers, so the next Play
			// sizes them from the current resolution.
			mPreviewBuffers = new byte[3][max_length];
		}
		
		mCameraHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (mCamera != null) 
				{
					// Detaches the buffer callback before releasing, so no frame arrives for a
					// released camera.
					mCamera.setPreviewCallbackWithBuffer(null);
					mCamera.release();
					mCamera = null;
					enterFrame = 2901;
				}
				
				try 
				{
					// Opened on the handler thread, so the camera delivers its preview callbacks
					// on this thread's looper.
					mCamera = Camera.open(mCameraIndex);
				} 
				catch (RuntimeException e) 
				{
					Log.e("EasyWebCam:", "Failed to open camera !");
					return;
				}catch (Exception e) 
				{
					Log.e("EasyWebCam:", "Failed to open camera !");
					return;
				}
				try 
				{
					mCamera.setPreviewTexture(surfacetexture);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Camera.Parameters params = mCamera.getParameters();
				// setParameters accepts only a size the camera supports, so the closest one is
				// chosen; it also serves as the picture size.
				mResolution = getClosestSupportedPreviewSize(mPreviewWidth, mPreviewHeight);
				params.setPreviewSize(mPreviewWidth , mPreviewHeight);
				mCamera.setParameters(params);
				previewFormat = params.getPreviewFormat();
				
				
				mCamera.setPreviewCallbackWithBuffer(PreviewDataCallback);
				mCamera.startPreview();
				
				// Buffers are queued after startPreview. In buffered mode a frame is delivered
				// only when a queued buffer is free.
				for (int i = 0 ; i < mPreviewBuffers.length ; i++)
				{
					mCamera.addCallbackBuffer(mPreviewBuffers[i]);
				}
				
				enterFrame = 2908;
				
				// Start running
				NatInterface.StartRunning();
				
				isRunning = true;
				isPlaying = true;
				// Code 2 selects continuous-picture focus and clears any focus areas.
				setFocusMode(2);
			}
		});
	}
	
	public void StartRunning()
	{
		// Start running
		enterFrame = 780;
		NatInterface.StartRunning();
	}
	
	
	public int getEnterFrame()
    {
        return enterFrame;    
    }
    
    /**
     * 检测是否支持相机
     */
    private boolean checkCameraFacing(final int facing) 
    {
        // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older versions
        // report no camera.
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }
    
    public boolean IsSupportBackCamera()
    {
    	return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    
    public boolean IsSupportFaceCamera()
    {
    	return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
    
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
    
    PreviewCallback PreviewDataCallback = new PreviewCallback()
    {
        public void onPreviewFrame(byte[] data , Camera camera)
        {
            // Frames that arrive while not running are dropped, but their buffers are still
            // returned.
            if(isRunning) NatInterface.DisposeCamData(data , mPreviewWidth , mPreviewHeight);
            // Re-queuing the buffer is required; without it the preview stalls after all three
            // buffers are used.
            camera.addCallbackBuffer(data);
        }
    };
    
    public int getPreviewWidth()
    {
    	return mPreviewWidth;
    }
    
    public int getPreviewHeight()
    {
    	return mPreviewHeight;
    }
    
    public static void Log(String log)
    {
    	Log.d("Unity" , log);
    }
    
    
    private Size getClosestSupportedPreviewSize(int wantedWidth, int wantedHeight) 
    {
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        Size currentClosest = mCamera.new Size(wantedWidth, wantedHeight);
        double currentDiff = Integer.MAX_VALUE;
        for (Size size : sizes) {
            // Euclidean distance in pixels. For a wanted 640x480, 640x360 scores 120 and 800x600
            // scores 200, so 640x360 wins.
            final double diff = Math.sqrt((size.width - wantedWidth)*(size.width - wantedWidth) + (size.height - wantedHeight)*(size.height - wantedHeight));
            if (diff < currentDiff) {
                currentClosest = size;
                currentDiff = diff;
            }
        }
        // Overwrites the requested preview size with the chosen one. With no supported sizes, the
        // wanted size is kept.
        mPreviewWidth = currentClosest.width;
        mPreviewHeight = currentClosest.height;

        return currentClosest;
    }
    
    private void close() 
    {

        if (mCamera == null) return;
        // Differs from Release only in calling NatInterface.StopRunning instead of
        // NatInterface.Release; both do nothing when no camera is open.
        NatInterface.StopRunning();
        
        mCamera.release();
        mCamera = null;
        mPreviewBuffers = null;
        isRunning = false;
    }
    
    public void Release() 
    {
        if (mCamera == null) return;
        NatInterface.Release();
        
        mCamera.release();
        mCamera = null;
        mPreviewBuffers = null;
        isRunning = false;
    }
    
    public void Stop() 
    {
        enterFrame = 900;
        close();
        // Clearing isPlaying after close stops onPause(false) from restarting the camera.
        isPlaying = false;
    }
    
    /**
     * An overload with a boolean, not the Fragment lifecycle onPause(); a pause closes the camera
     * but keeps isPlaying so a resume reopens it.
     */
    public void onPause(boolean paused) 
    {
        if (paused) 
		{
			close();
		}
        else if(isPlaying) Play();
    }
    
    
    public static String FlashMode(int flash)
    {
    	switch(flash)
    	{
    	case 1:
    		return Camera.Parameters.FLASH_MODE_ON;
    	case 2:
    		return Camera.Parameters.FLASH_MODE_OFF;
    	default:
    		return Camera.Parameters.FLASH_MODE_AUTO;
    	}
    }
    
    public static String FocusMode(int focusMode)
    {
    	switch(focusMode)
    	{
    	case 16:
    		return Camera.Parameters.FOCUS_MODE_AUTO;
    	case 8:
    		return Camera.Parameters.FOCUS_MODE_MACRO;
    	case 4:
    		return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    	case 2:
    		return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
    	default:
    		return Camera.Parameters.FOCUS_MODE_FIXED;
    	}
    }
    
    public void setFlash(int flash)
    {
    	
    	Camera.Parameters par = mCamera.getParameters();
    	
    	if(par == null || par.getSupportedFlashModes() == null) 
    	{
    		Toast.makeText(UnityPlayer.currentActivity, "flash light not supported", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	// The requested code is kept only if the device supports it. Otherwise the previous mode
    	// is reapplied: asking for 1 on a device without "on" leaves 0, and auto is set if
    	// supported.
    	if(par.getSupportedFlashModes().contains(FlashMode(flash))) mFlashMode = flash;
		if(par.getSupportedFlashModes().contains(FlashMode(mFlashMode))) par.setFlashMode(FlashMode(mFlashMode));
    	mCamera.setParameters(par);
    }
    
    public void setTorch(int isTorch)
	{
		Camera.Parameters par = mCamera.getParameters();
    	if(par == null) return;
    	
    	String mode = isTorch == 1? Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF;
    	
    	List<String> flashModes = par.getSupportedFlashModes();
        if (flashModes == null)  return;

        if(flashModes.contains(mode)) par.setFlashMode(mode);
        mCamera.setParameters(par);
        // Restarts the preview after the parameter change.
        mCamera.startPreview();
	}
    
	//Tap focus  
    public void tapFocus()
    {
    	setFocus(0.5f , 0.5f);
    }
    
    
    public void setFocusMode(int focusMode)
    {
    	switch(focusMode)
    	{
    	// Codes 1, 8 and 4 run one centre tap-focus, which switches the camera to auto focus, and
    	// only record the code. Values other than these and 2 change nothing.
    	case 1:
    	case 8:
    	case 4:
    		{
    			setFocus(0.5f , 0.5f);
    			mFocusMode = focusMode;
    		}
    		break;
	    default:
	    	if(focusMode == 2)
	    	{
	    		Camera.Parameters par = mCamera.getParameters();
		    	if(par.getSupportedFocusModes().contains(FocusMode(focusMode))) par.setFocusMode(FocusMode(focusMode));
		    	// Clears focus areas so continuous focus covers the whole frame.
		    	if(par.getMaxNumFocusAreas() > 0) par.setFocusAreas(null);
		    	mCamera.setParameters(par);
		    	mFocusMode = focusMode;
	    	}
	    	break;
    	}
    }
    
    public void setFocus(float fx , float fy)
    {
    	Camera.Parameters mParameters = mCamera.getParameters();
    	// Area-based focus is used only when the camera supports both metering and focus areas;
    	// otherwise it runs a plain autoFocus.
    	if(mParameters.getMaxNumMeteringAreas()>0 && mParameters.getMaxNumFocusAreas()>0)
    	{
    	    // Stops any focus pass in progress before changing mode and areas.
    	    mCamera.cancelAutoFocus(); // 先取消掉进行的聚焦  
    	    
    	    if(mParameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) 
    	    {
    	    	if(mParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) 
    	    	{
    	    		mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    	    	}
    	    	
    	    }
    	    
    	    List<Camera.Area> areas = new ArrayList<Camera.Area>();
    	    // fy is flipped before mapping to the driver's -1000..1000 area space; 800 is the
    	    // area's weight, within Camera.Area's allowed range of 1 to 1000.
    	    areas.add(new Camera.Area(FocusArea(fx , 1.0f - fy), 800));
    	    mParameters.setFocusAreas(areas);
    	    mCamera.setParameters(mParameters);
    	    mCamera.startPreview();   
    	    mCamera.autoFocus(autoFocusCB);
    	}else 
    	{
    		mCamera.autoFocus(autoFocusCB);
    	}
    }
    
    
    public static Rect FocusArea(float fx , float fy)
    {
    	int focusWidth = 300;
		int focusHeight = 300;
		
		float ratio = 2000.0f;
		int mareaConstant = 1000;
		// Maps 0..1 to -1000..1000: fx 0.5 gives 0.
		int i1 = (int) (ratio*fx - mareaConstant);
		int i2 = (int) (ratio*fy - mareaConstant);
		
		i1 = Clamp(i1 , focusWidth);
		i2 = Clamp(i2 , focusHeight);
		
		Rect rect = new Rect(i1, i2, i1 + focusWidth, i2 + focusHeight);
		return rect;
    }
    
    private static int Clamp(int touchCoordinate , int focusAreaSize) 
    {
        int result = focusAreaSize / 2;
        if (Math.abs(touchCoordinate) + result > 1000) 
        {
        	// At an edge the area is kept inside -1000..1000.
        	result = touchCoordinate > 0 ? 1000 - focusAreaSize : -1000;
        } 
        else 
        {
        	// For input 0 with size 300, result is 0 - 150 = -150, so the centre rectangle is
        	// (-150,-150,150,150).
        	result = touchCoordinate - result;
        }
        return result;
    }
    
    AutoFocusCallback autoFocusCB = new AutoFocusCallback() 
	{
		
		public void onAutoFocus(boolean success , Camera camera) 
		{
			// Ends the focus pass, then removes the focus areas and restarts the preview so later
			// frames are not bound to the tapped area.
			camera.cancelAutoFocus();
			
			Camera.Parameters par = camera.getParameters();
			if(par.getMaxNumFocusAreas()>0) par.setFocusAreas(null);
        	camera.setParameters(par);
			camera.startPreview();
			
			if(success) isAutoFocus = true;
		}
	};
	
	//Capture Photo
	public void capturePhoto(PictureCallback photoCallback) 
    {
        try {
            Camera.Parameters p = mCamera.getParameters();
            // Uses mResolution as the picture size.
            p.setPictureSize(mResolution.width, mResolution.height);
            mCamera.setParameters(p);
            // takePicture stops the preview; PhotoCallback restarts it after saving.
            mCamera.takePicture(null, null, photoCallback);
        } catch (Exception e) {
            Log.d("Unity","NatCam: " + e);
        }
    }


    public void TakePhoto(){
    	// Capture runs on the camera thread, the same thread that opened the camera.
    	mCameraHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{	
				capturePhoto(PhotoCallback);
			}
		});
    }
    PictureCallback PhotoCallback = new PictureCallback() 
    {
		//保存图片到相册
		public void onPictureTaken(byte[] data , Camera c) {
			
			Bitmap bitmap = null;
			String path = null;
			
			if (null != data) {
				 bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
				path = Environment.getExternalStorageDirectory().toString()
				+File.separator+"AppTest"+File.separator
				+"PicTest_"+System.currentTimeMillis()+".jpg"; //获取存储的路径 '图片名称;
			File pictureFile = new File(path); //生成文件
				if(!pictureFile.getParentFile().exists()) {
					// mkdir creates only the last folder level.
					pictureFile.getParentFile().mkdir();
				}
				try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile)) {
					//拍摄的相片
					ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(data));
					Log.d("EXIF value", exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION));
					// Rotation comes from the orientation tag of the captured JPEG (a missing tag
					// reads 0): 6 rotates 90, 8 rotates 270, 3 rotates 180 and 0 rotates 90. Other
					// values save the bitmap unrotated.
					if(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")){
							bitmap = rotate(bitmap, 90);
					} else if(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")){
							bitmap = rotate(bitmap, 270);
					} else if(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")){
							bitmap = rotate(bitmap, 180);
					} else if(exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("0")){
		                bitmap = rotate(bitmap, 90);
		        	}
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
					fileOutputStream.close();
					ContentValues values = new ContentValues();
					values.put(Images.Media.MIME_TYPE, "image/jpeg");
					// Registers the saved file with MediaStore by its path so gallery apps can
					// list it.
					values.put(MediaStore.MediaColumns.DATA, path); 
					UnityPlayer.currentActivity.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI , values);
					// Shows a toast containing the saved path.
					Toast.makeText(UnityPlayer.currentActivity,"\u95b9\u5cf0\u79f6\u9359\u5ea8\u5e4b\u93b0\ue100\ue760\u95bf\u6d98\u77bc\u9359\u5ea8\u60a7\u9365\ufe3e\u7bbd\u940e\u6d99\u00ea\u5a40\ufffd"+ path +"\u95ba\u509a\u6d23\u5a06\u3221\u7a0a\u7023\u2544\u53ac\u95bf\u6db3\u62f7",Toast.LENGTH_LONG).show();
					
				} catch (Exception error) {
					// Any failure in saving lands here and is shown in a toast with the exception
					// text.
					Toast.makeText(UnityPlayer.currentActivity,"\u95b9\u5cf0\u79f6\u9359\u5ea2\u5f84\u6748\ue0a5\u0415\u95bf\u6db3\u62f7"+error.toString(),Toast.LENGTH_LONG).show();
				}
				//启动预览
				mCamera.startPreview();
			}
		}
	};	
	
	public static Bitmap rotate(Bitmap b, int degrees) {
		Matrix m = new Matrix();
		int w = b.getWidth();
		int h = b.getHeight();
		m.setRotate(degrees);
		
		// Passing true enables bilinear filtering. The output takes the rotated bounds, so at 90
		// degrees width and height swap.
		return Bitmap.createBitmap(b,0,0, w, h, m, true);
	}
	
	public static void Refresh(String path)
	{
		scanFile(path);
	}
	
	public static void getGalleryPath(String gameObject)
	{
	    String stage = Environment.getExternalStorageState();  
		if (Environment.MEDIA_MOUNTED.equals(stage)) {    
		}    
		// Sends the public Pictures directory path to the named Unity GameObject's
		// receiveGalleryPath method.
		UnityPlayer.UnitySendMessage(gameObject, "receiveGalleryPath", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"").getPath()); 
	}
	
	private static void scanFile(String pathname) 
	{
		// Asks the media scanner to index the file; the listener only logs on completion.
		MediaScannerConnection.scanFile(UnityPlayer.currentActivity, new String[] {pathname}, null,
			new MediaScannerConnection.OnScanCompletedListener() {
		 		public void onScanCompleted(String path, Uri uri) {
		 		Log.i("TAG", "Finished scanning " + path);
				}
			}
		);
	}
	
	
	public static int add(int a, int b)
	{
		// Returns twice a plus b: add(3,4) gives 10.
		return a*2+b;
	}
    
}
