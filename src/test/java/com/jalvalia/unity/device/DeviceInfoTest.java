/*
 * Checks that DeviceInfo.Init reads the device id, model, OS version, MAC address and the size of
 * Assembly-CSharp.dll through the current activity, and that the list of running processes is sent
 * to Unity. Each test starts a new activity, so system services and settings set in one test do
 * not carry into the next.
 */
package com.jalvalia.unity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import example.UnityHost;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	Activity activity;
	DeviceInfo info = new DeviceInfo();

	/** A host whose APK has no Assembly-CSharp.dll. */
	public static class NoDllActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			// The system asset manager holds only framework assets, so the dll lookup finds
			// nothing.
			return AssetManager.getSystem();
		}
	}

	@Before
	public void setUp() {
		activity = UnityHost.start();
	}

	@Test
	public void initReadsDeviceFacts() {
		// When a telephony device id is set it wins; initFallsBackToAndroidId covers the case with
		// only the Android ID.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		info.Init();
		assertEquals("860000000000001", info.GetDeviceId());
		assertEquals(Build.MODEL, info.GetDeviceTypeName());
		assertEquals(Build.VERSION.RELEASE, info.GetSystemVersion());
		assertEquals("02:00:00:00:00:00", info.GetMacAddress());
		// The expected size is the length of the same file under stubs/assets, written as a
		// decimal string.
		assertEquals("" + new File("stubs/assets/bin/Data/Managed/Assembly-CSharp.dll").length(), info.GetAssemblyCShapeDllSize());
		assertTrue(info.mInitFlag);
	}

	@Test
	public void initFallsBackToAndroidId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		info.Init();
		assertEquals("9774d56d682e549c", info.GetDeviceId());
	}

	@Test
	public void missingDllLeavesInitUndone() {
		// Swapping the current activity makes Init use the asset manager without the dll, which
		// leaves the size empty and the init flag false.
		UnityPlayer.currentActivity = Robolectric.buildActivity(NoDllActivity.class).setup().get();
		info.Init();
		assertEquals("", info.GetAssemblyCShapeDllSize());
		assertFalse(info.mInitFlag);
	}

	@Test
	public void runningAppProcessesGoToUnity() {
		ActivityManager.RunningAppProcessInfo a = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.RunningAppProcessInfo b = new ActivityManager.RunningAppProcessInfo();
		a.processName = "a";
		b.processName = "b";
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(a, b));
		info.GetRunningAppProcesses();
		// The process names are joined by commas, in the order the activity manager listed them.
		assertEquals(Arrays.asList("TpMsg.ReturnRunningAppProcesses(a,b)"), UnityHost.messages());
	}
}
