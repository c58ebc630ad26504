/*
 * Stand-in for Unity's UnityPlayer, the host engine: the activity that Unity sets, and the messages
 * that the plug-ins send to game objects, which it logs under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
	}
}
