/*
 * Stand-in for the UC game SDK (sign-in, billing, float button), which no registry serves. It
 * answers plainly and logs under the tag "UCGameSDK": init and login succeed, a login opens a new
 * session, and pay answers unpaid unless a test has called setPaid(true).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
	private static final String TAG = "UCGameSDK";
	private static final int PAY_NOT_DONE = -500;
	private static final int EXIT_GAME = -702;
	private static UCGameSDK mInstance = null;

	private UCCallbackListener<String> mLogoutListener = null;
	private String mSid = null;
	private boolean mPaid = false;
	private int mOrderCount = 0;
	private String mFloatButton = null;

	public static UCGameSDK defaultSDK() {
		if (mInstance == null) {
			mInstance = new UCGameSDK();
		}
		return mInstance;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void setOrientation(UCOrientation orientation) {
		Log.d(TAG, "orientation " + orientation);
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		Log.d(TAG, "login face " + faceType);
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) {
		mLogoutListener = listener;
	}

	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(0, "init");
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		// In this stub, login succeeds at once, with no sign-in screen, and makes a random session
		// id; the real SDK signs the user in before it answers.
		mSid = UUID.randomUUID().toString();
		listener.callback(0, "login");
	}

	public String getSid() {
		return mSid;
	}

	public void logout() throws UCCallbackListenerNullException {
		check(mLogoutListener);
		mSid = null;
		mLogoutListener.callback(0, "logout");
	}

	/** Only a test calls this: the billing stand-in answers unpaid until then. */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	public void pay(Activity activity, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		// In this stub, pay answers at once, with no payment screen, and reports paid only after a
		// test has called setPaid(true); the real SDK has the user pay first.
		Log.d(TAG, "pay " + info + (mPaid ? ": paid" : ": unpaid"));
		if (mPaid) {
			listener.callback(0, new OrderInfo("UC" + (++mOrderCount)));
		} else {
			listener.callback(PAY_NOT_DONE, null);
		}
	}

	public void submitExtendData(String type, JSONObject data) {
		Log.d(TAG, "extend data " + type + " " + data);
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		mFloatButton = "created";
		Log.d(TAG, "float button " + mFloatButton);
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		if (mFloatButton == null) {
			Log.d(TAG, "no float button");
			return;
		}
		mFloatButton = visible ? "shown at " + x + "," + y : "hidden";
		Log.d(TAG, "float button " + mFloatButton);
	}

	public void destoryFloatButton(Activity activity) {
		mFloatButton = null;
		Log.d(TAG, "float button destroyed");
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(EXIT_GAME, "exit");
	}
}
