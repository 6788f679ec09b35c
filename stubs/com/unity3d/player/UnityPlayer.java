/*
 * Stand-in for Unity's player (the host program that loads these plug-ins): it keeps the current
 * activity and prints each message sent to a GameObject instead of delivering it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
