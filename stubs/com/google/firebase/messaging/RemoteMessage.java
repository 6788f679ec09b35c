/*
 * Stand-in for the push service's message: holds the data payload it is built from.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage
{
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data)
	{
		this.data = data;
	}

	public Map<String, String> getData()
	{
		return data;
	}
}
