/*
 * Checks WebViewPlugin on a 1920 by 1080 mdpi screen. Init puts a WebView and a second view, the
 * bar, into a RelativeLayout over the activity, both hidden. SetVisibility and SetMargins show and
 * place them, and LoadURL and the WebViewClient events are reported to the Unity object named at
 * Init. After Destroy both views are gone and later calls do nothing, and of the quit dialog's
 * buttons one closes it and the other ends the process.
 */
package com.jalvalia.unity.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import example.UnityHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class WebViewPluginTest {
	WebViewPlugin plugin = new WebViewPlugin();
	RelativeLayout layout;

	@Before
	public void setUp() {
		UnityHost.start();
		plugin.Init("WebView");
		// Holding the layout keeps both children reachable, even after Destroy has removed them.
		layout = (RelativeLayout) UnityHost.webView().getParent();
	}

	@Test
	public void viewsStartHiddenThenShowWithinMargins() {
		View web = layout.getChildAt(0);
		View bar = layout.getChildAt(1);
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());
		plugin.SetVisibility(true);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		plugin.SetMargins(100, 800, 800, 600);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
		// The expected values fit reading the arguments as left x, top edge counted up from the
		// bottom, width and height: top 1080-800=280, bottom 1080-280-600=200, right
		// 1920-100-800=1020.
		assertEquals(Arrays.asList(100, 280, 1020, 200),
				Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
		// Both positions are the centre of the web area less 10: x is 100+400-10=490 and y is
		// 280+300-10=570.
		assertEquals(490f, bar.getX(), 0);
		assertEquals(570f, bar.getY(), 0);
	}

	@Test
	public void loadsUrlsAndReportsPages() {
		WebView web = (WebView) layout.getChildAt(0);
		plugin.LoadURL("http://example.com/");
		assertEquals("http://example.com/", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the plug-in loads the link itself in the same WebView, as the last
		// loaded URL shows.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
		assertEquals("http://example.com/news", shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, "http://example.com/news", null);
		client.onPageFinished(web, "http://example.com/news");
		// The value -2 is WebViewClient.ERROR_HOST_LOOKUP. onLoadFail reports the failing URL, not
		// the page URL.
		client.onReceivedError(web, -2, "host lookup", "http://example.com/gone");
		// Each message reads as the Init name, then the callback, with the URL as its text.
		assertEquals(Arrays.asList("WebView.onLoadStart(http://example.com/news)", "WebView.onLoadFinish(http://example.com/news)",
				"WebView.onLoadFail(http://example.com/gone)"), UnityHost.messages());
	}

	@Test
	public void destroyRemovesViewsAndLaterCallsSkip() {
		WebView web = (WebView) layout.getChildAt(0);
		plugin.Destroy();
		assertEquals(0, layout.getChildCount());
		plugin.LoadURL("http://example.com/");
		// The WebView reference was taken before Destroy, and no URL reaches it afterwards.
		assertNull(shadowOf(web).getLastLoadedUrl());
		plugin.SetVisibility(true);
		plugin.SetMargins(100, 800, 800, 600);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void quitDialogNoStaysYesEnds() {
		plugin.keyDownForQuit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's dismissal runs through the main looper, so the looper is idled before the
		// dialog is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		plugin.keyDownForQuit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The process counts as killed only after the positive button, not after the negative one.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
