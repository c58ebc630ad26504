/*
 * Calls each plug-in once in the order a Unity game would and prints the results instead of
 * asserting them. Its output covers the SDK flow from Init to exit, the device facts, reads of
 * streaming assets, and the WebView plug-in with its quit dialog. The login is served by a local
 * verify-session server, reached through the HTTPS proxy properties, and that server is stopped at
 * the end.
 */
package com.fentavik.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.ss.VerifySessionServer;

import com.jalvalia.unity.device.DeviceInfo;
import com.jalvalia.unity.webview.WebViewPlugin;
import com.xj.xj_test.StreamingAssetsCtrl;

import example.UnityHost;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The example: plays Unity's C# side, calling the plug-ins as Unity does, under Robolectric as the
 * Android host. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		VerifySessionServer server = VerifySessionServer.start(SdkInterface.APP_KEY);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.port());
		Activity activity = UnityHost.start();
		// An Android ID is set so that DeviceInfo has something to fall back on, because no
		// telephony device id is set here.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// Log lines, including the messages to Unity's game objects, are echoed to standard
		// output.
		ShadowLog.stream = System.out;

		SdkInterface sdk = SdkInterface.getInstance();
		System.out.println("GetThirdPlatform " + sdk.GetThirdPlatform() + ", GetChannelID " + sdk.GetChannelID()
				+ ", GetLogoutButtonShow " + sdk.GetLogoutButtonShow() + ", GetDebugModel " + sdk.GetDebugModel()
				+ ", UseSplash " + sdk.UseSplash() + ", UsePlatformCenter " + sdk.UsePlatformCenter());
		sdk.SetPayCallbackUrl("http://127.0.0.1/pay");
		System.out.println("Login before Init:");
		// Login before Init sends nothing to the host, as SdkInterfaceTest checks.
		sdk.Login(0);
		System.out.println("Init, then Login:");
		sdk.Init();
		// Only threads that start after this snapshot are joined, and then what they posted to the
		// main looper is run.
		Set<Thread> before = UnityHost.threads();
		sdk.Login(0);
		UnityHost.finish(before);
		sdk.UploadRoleInfo(12, 300, "r42", "Guan", 3, "Shu", false);
		sdk.Payment(6, "cp-7");
		sdk.HideFloatButton();
		sdk.ShowFloatButton();
		sdk.Logout();
		sdk.DestroyFloatButton();
		// The cancel button triggers the SDK's exit, whose callback sends PlatformExit to the
		// host.
		sdk.onCancelBtnClick();

		DeviceInfo device = new DeviceInfo();
		device.Init();
		System.out.println("DeviceInfo: id " + device.GetDeviceId() + ", model " + device.GetDeviceTypeName() + ", OS "
				+ device.GetSystemVersion() + ", MAC " + device.GetMacAddress() + ", dll size "
				+ device.GetAssemblyCShapeDllSize());
		device.GetRunningAppProcesses();

		StreamingAssetsCtrl assets = new StreamingAssetsCtrl();
		// ReadFile gives the asset's bytes, and for a missing name it gives null, which
		// Arrays.toString prints as "null".
		byte[] file = assets.ReadFile("config.txt");
		System.out.println("ReadFile config.txt: " + file.length + " bytes, " + new String(file));
		System.out.println("ReadFile missing.txt: " + Arrays.toString(assets.ReadFile("missing.txt")));

		WebViewPlugin web = new WebViewPlugin();
		web.Init("WebView");
		web.SetMargins(100, 800, 800, 600);
		web.SetVisibility(true);
		web.LoadURL("http://example.com/");
		// Robolectric's WebView loads no page: play the events that a device's WebView would give
		WebView page = UnityHost.webView();
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// The failing URL differs from the page URL, so the output shows which of the two
		// onLoadFail reports.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://example.com/gone");
		web.Destroy();
		// keyDownForQuit opens a yes/no dialog, and its negative button closes the dialog while
		// the game keeps running.
		web.keyDownForQuit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Button clicks post their work to the main looper, so it is idled before the dialog state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("quit dialog answered 否, still showing: " + dialog.isShowing());
		web.keyDownForQuit();
		// The positive button ends the process, which ShadowProcess records instead of stopping
		// the JVM.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("process ended: " + ShadowProcess.wasKilled(Process.myPid()));
		server.stop();
	}
}
