/*
 * Collects device identifiers and environment details on the UI thread of Unity's current activity
 * and caches them in package-visible string fields, which the Get accessors return unchanged. Init
 * only posts the work and returns at once, so the accessors yield empty strings until the posted
 * task has run. GetRunningAppProcesses builds the process list afresh and pushes it to Unity by
 * message instead of returning it.
 */
package com.jalvalia.unity.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DeviceInfo {
	String mDeviceId = "";
	String mSystemVersion = "";
	String mDeviceTypeName = "";
	String mMacAddress = "";
	String mDllSize = "";
	String mAppProcesses = "";
	/**
	 * Set true only at the end of an Init task in which every step succeeded; GetInit reads it to
	 * avoid collecting again.
	 */
	boolean mInitFlag = false;

	public void Init() {

		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
					String did = tm.getDeviceId();

					if (did != null) {
						mDeviceId = did;
					} else {
						mDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
					}

					// 设备型号
					mDeviceTypeName = Build.MODEL;
					// 系统版本号
					mSystemVersion = Build.VERSION.RELEASE;

					// 获取mac地址
					WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					mMacAddress = info.getMacAddress();
					// 读取asscemble-cshape-dll大小
					InputStream is = activity.getAssets().open("bin/Data/Managed/Assembly-CSharp.dll");
					mDllSize = String.valueOf(is.available());
					is.close();

					// 获取所有在运行的app进程
					ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
					// Reset before joining so a rerun does not append to an earlier list; names
					// are joined with a trailing comma, e.g. processes a and b give "a,b," and the
					// substring below cuts it to "a,b".
					mAppProcesses = "";
					for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
						mAppProcesses += runningAppProcessInfo.processName + ",";
					}
					mAppProcesses = mAppProcesses.substring(0, mAppProcesses.length() - 1);
					mInitFlag = true;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Runs Init only while no Init task has completed; because Init is asynchronous, two calls
	 * made before the first task runs both post the work.
	 */
	void GetInit() {
		if (!mInitFlag) {
			Init();
		}
	}

	public String GetDeviceId() {
		return mDeviceId;
	}

	public String GetSystemVersion() {
		return mSystemVersion;
	}

	public String GetDeviceTypeName() {
		return mDeviceTypeName;
	}

	public String GetMacAddress() {
		return mMacAddress;
	}

	public String GetAssemblyCShapeDllSize() {
		return mDllSize;
	}

	/**
	 * The list is built later on the UI thread, so the caller gets it through the
	 * ReturnRunningAppProcesses method of the "TpMsg" object, joined in the same comma form as in
	 * Init.
	 */
	public void GetRunningAppProcesses() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 获取所有在运行的app进程
				ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
				String appProcesses = "";
				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
					appProcesses += runningAppProcessInfo.processName + ",";
				}
				appProcesses = appProcesses.substring(0, appProcesses.length() - 1);
				UnityPlayer.UnitySendMessage("TpMsg", "ReturnRunningAppProcesses", appProcesses);
			}
		});
	}
}
