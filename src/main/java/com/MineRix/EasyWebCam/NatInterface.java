/*
 * Java side of the camera's native renderer bridge, the library that EasyWebCam's static block
 * loads. EasyWebCam reports the preview size and the running state here, and hands every preview
 * frame to DisposeCamData.
 */
package com.MineRix.EasyWebCam;

public class NatInterface
{
	public static native void setResolution(int width, int height);

	public static native void StartRunning();

	public static native void StopRunning();

	public static native void Release();

	public static native void DisposeCamData(byte[] data, int width, int height);
}
