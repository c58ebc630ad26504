/*
 * Hosts a WebView with a small progress spinner over the Unity activity and reports page events
 * back to a named Unity game object. Every public call moves its work onto the UI thread with
 * runOnUiThread, so calls from Unity return before the views change, and the posted tasks run in
 * call order. Init must come first: it builds both views hidden and attaches them to a full-screen
 * RelativeLayout. LoadURL, SetMargins and SetVisibility do nothing while no WebView exists, which
 * is the state before Init and after Destroy.
 */
package com.jalvalia.unity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewPlugin {
	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;
	private RelativeLayout layout = null;
	/**
	 * Receives onLoadStart, onLoadFinish and onLoadFail from MyWebViewClient; Init stores it
	 * before the views are built.
	 */
	private String mGameObj = null;
	String TAG = "WebViewMainActivity";
	
	@SuppressLint("SetJavaScriptEnabled")
	public void Init(final String gameObj) {
		mGameObj = gameObj;
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@SuppressLint("InlinedApi")
			@Override
			public void run() {
				mWebView = new WebView(activity);
				mProgressBar = new ProgressBar(activity);
				mWebView.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mWebView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						// The spinner is hidden only at full progress; the null check covers a
						// callback that arrives after Destroy has cleared the field.
						if (newProgress == 100) {
							if(mProgressBar != null)
							    mProgressBar.setVisibility(View.GONE);
						}
					}
				});
				mWebView.setWebViewClient(new MyWebViewClient());
				mWebView.getSettings().setJavaScriptEnabled(true);  
				mWebView.setBackgroundColor(Color.TRANSPARENT);
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				// The layout is created and added to the activity only once and reused by later
				// Init calls, which just add fresh views to it.
				if(layout == null){
					layout = new RelativeLayout(activity);
					activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				layout.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT));
				// The 20 by 20 pixel size is why SetMargins subtracts 10 when centering the
				// spinner.
				layout.addView(mProgressBar, new RelativeLayout.LayoutParams(20, 20));
			}
		});
	}
	 
	public void Destroy()
	{
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The views are removed and the WebView destroyed. The layout stays attached for the
				// next Init, and the null check lets LoadURL, SetMargins and SetVisibility skip their work.
				if(mWebView != null) {
					layout.removeAllViews();
					mWebView.destroy();
					mWebView = null;
					mProgressBar = null;
				}
			}
		});
	}
	
	public void LoadURL(final String url) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mWebView != null) {
					mWebView.loadUrl(url);
				}
			}
		});
	}
	
	public void SetMargins(final int left, final int top,final int width,final int height) {
		final Activity activity = UnityPlayer.currentActivity;

    // Display metrics are read on the calling thread, not the UI thread; top and height are
    // measured upward from the bottom edge of the screen.
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int deviceWidth = dm.widthPixels;
    final int deviceHeight = dm.heightPixels;

		
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Example on a 1080 by 1920 screen with left 100, top 1500, width 800 and height 600:
		// margins are left 100, top 1920-1500=420, right 1080-100-800=180 and bottom 1500-600=900,
		// leaving an 800 by 600 view.
		params.setMargins(left, deviceHeight-top, deviceWidth-left-width, top-height);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without Init, or after Destroy, there are no views to place.
				if(mWebView == null) return;
				mWebView.setLayoutParams(params);
				// Subtracting half the 20-pixel spinner size centers it on the web view, e.g.
				// (100+400-10, 420+300-10) = (490, 710) for the numbers above.
				mProgressBar.setX(left + width/2 - 10);
				mProgressBar.setY(deviceHeight-top + height/2 - 10);
			}
		});
	}


	public void SetVisibility(final boolean visibility) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mWebView == null) return;
				// Both views are always shown or hidden together; GONE also takes them out of
				// layout.
				if(visibility)
				{
					mWebView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.VISIBLE);
				}
				else
				{
					mWebView.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Keeps every navigation inside this WebView and forwards page start, finish and error to the
	 * stored game object, passing the URL as the message argument.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the host handled the link, so it is loaded here by
			// the explicit loadUrl rather than handed elsewhere.
			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			UnityPlayer.UnitySendMessage(mGameObj, "onLoadStart", url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			UnityPlayer.UnitySendMessage(mGameObj, "onLoadFinish", url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only the failing URL reaches Unity; the error code and description are not passed
			// on.
			UnityPlayer.UnitySendMessage(mGameObj, "onLoadFail", failingUrl);
		}
	}
	
	/**
	 * Shows a confirmation dialog on the UI thread; the positive button kills the app's own
	 * process at once, while the negative button has no listener and only dismisses the dialog.
	 */
	public void keyDownForQuit()
	{
		Log.d("Unity", "Java  keyDownForQuit !!!!!!!!!!!!");
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
                .setTitle("我是拳皇")
                .setMessage("您确定要退出游戏吗？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("否", null)
                .show();
			}
		});
	}
	
}
