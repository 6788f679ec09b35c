/*
 * Stand-in for the push service's instance id: the token is made on this machine, a random UUID,
 * and kept once made.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId
{
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private String token;

	public static FirebaseInstanceId getInstance()
	{
		return INSTANCE;
	}

	public synchronized String getToken()
	{
		if (token == null) token = UUID.randomUUID().toString();
		return token;
	}
}
