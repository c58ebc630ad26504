/*
 * Connects a Unity game to the UC game SDK through one lazily created instance. Most entry points
 * move onto the Android UI thread of UnityPlayer.currentActivity before calling
 * UCGameSDK.defaultSDK(). Results go back to Unity as UnitySendMessage calls on the TpMsg object.
 * Init must succeed first, because its callback sets mInitFlag and Login refuses to run until
 * then. A successful login passes the session id to sidInfo, which posts a signed verification
 * request on a worker thread and sends LoginAck with the account id from the reply. Role data
 * stored by UploadRoleInfo is reused by Payment.
 */
package com.fentavik.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkInterface {
	private static final String TAG = "SDKInterface";
	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static SdkInterface mInstance = null;

	public static interface onInitFinishListener {
		public void onFinish(int status_code);
	};

	/**
	 * Method names that SendMsgToUnity invokes on the Unity object mObjName, so the Unity side
	 * needs a method with each of these names.
	 */
	static final String EXIT_GAME_ACK = "PlatformExit";
	static final String INIT_ACK = "SdkInitAck";
	static final String LOGIN_ACK = "LoginAck";
	static final String LOGOUT_ACK = "LogoutAck";
	static final String PAY_ACK = "PayAck";

	/**
	 * Only the init callback sets this, when initSDK reports status 0, so it stays false until
	 * then; Init and Login both read it.
	 */
	boolean mInitFlag = false;
	/**
	 * Nothing here assigns it after construction; when true, printLog writes to logcat and every
	 * payment is charged 0.1 instead of money.
	 */
	boolean mDebugFlag = false;
	/**
	 * UploadRoleInfo fills these and Payment copies them into each PaymentInfo, so a payment made
	 * before any role upload sends empty role fields.
	 */
	String mRoleId = "";
	String mRoleName = "";
	String mPayCallbackUrl = "";

	static final boolean USE_SPLASH = false;
	static final boolean USE_PLATFORM_CENTER = false;
	private static final boolean SHOW_LOGOUT_BUTTON = true;

	static final String mObjName = "TpMsg";
	private static final String THIRD_PLATFORM_NAME = "UC";
	private static final int CHANNEL_ID = 10002;
	static final int APP_ID = 0;											//application id
	static final String APP_KEY = "YOUR_APP_KEY";							//application key
	static final String GAME_NAME = "撕暴魏蜀吴";								//game name
	static final String GAME_MONEY = "钻石";										//game money
	static final int GAME_ID = 0;											//game id

	public void SetPayCallbackUrl(String url) {
		this.mPayCallbackUrl = url;
	}

	public static SdkInterface getInstance() {
		if (mInstance == null) {
			mInstance = new SdkInterface();
		}
		return mInstance;
	}

	private SdkInterface() {

	}

	private void printLog(String msg) {
		if (mDebugFlag) {
			Log.d(TAG, msg);
		}
	}

	void InitMiniSdk(String uid) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Returns at once after an init has succeeded.
	 */
	public void Init() {
		if (mInitFlag) {
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				GameParamInfo gameParamInfo = new GameParamInfo();
				gameParamInfo.setCpId(APP_ID);
				gameParamInfo.setGameId(GAME_ID);
				gameParamInfo.setServerId(0);
				gameParamInfo.setFeatureSwitch(new FeatureSwitch(true, true));

				try {
					UCGameSDK.defaultSDK().setOrientation(
							UCOrientation.PORTRAIT);
					// The logout listener is registered before initSDK, so the SDK's logout
					// notifications reach logoutListener.
					UCGameSDK.defaultSDK().setLogoutNotifyListener(
							logoutListener);
					UCGameSDK.defaultSDK().setLoginUISwitch(
							UCLoginFaceType.USE_WIDGET);
					UCGameSDK.defaultSDK().initSDK(activity,
							UCLogLevel.ERROR, false, gameParamInfo,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int statuscode, String msg) {
									// Only status 0 is handled: any other code leaves mInitFlag
									// false and sends nothing to Unity.
									switch (statuscode) {
									case 0:
										SendMsgToUnity(INIT_ACK, "Success");
										mInitFlag = true;
										break;
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	void CreateFloatButton() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					// The button is created and then shown at 100.0, 50.0; the final true makes it
					// visible, and HideFloatButton repeats the call with false.
					UCGameSDK.defaultSDK().createFloatButton(activity, new UCCallbackListener<String>() {
						@Override
						public void callback(int statuscode, String data) {
							
						}
					});
					
					UCGameSDK
							.defaultSDK()
							.showFloatButton(activity, 100.0, 50.0, true);
					
				} catch (UCCallbackListenerNullException e) {
					
				} catch (UCFloatButtonCreateException e) {
					
				}
			}			
		});
	}
		
	public void DestroyFloatButton()
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				UCGameSDK
						.defaultSDK()
						.destoryFloatButton(activity);	
			}			
		});
		
	}
	
	public void ShowFloatButton()
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					UCGameSDK
							.defaultSDK()
							.showFloatButton(activity, 100.0, 50.0, true);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
				
			}			
		});
		
	}
	
	public void HideFloatButton()
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					// Hiding reuses showFloatButton with the same position and false as the
					// visibility flag.
					UCGameSDK
							.defaultSDK()
							.showFloatButton(activity, 100.0, 50.0, false);
				} catch (UCCallbackListenerNullException e) {
					e.printStackTrace();
				}
				
			}			
		});
		
	}

	public void onCancelBtnClick() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any status other than -702 sends nothing to Unity.
				UCGameSDK.defaultSDK().exitSDK(activity,
						new UCCallbackListener<String>() {
							@Override
							public void callback(int statuscode, String data) {
								// -702: the player chose to leave the game
								if (-702 == statuscode) {
									SendMsgToUnity(EXIT_GAME_ACK, "exit");
								}
							}
						});
			}
		});
	}

	public void OnDestroy() {
	}

	public void OnPause() {
	}

	public void OnResume() {
	}

	/**
	 * Until the Init callback has set mInitFlag, login is skipped, and the skip is logged only
	 * when mDebugFlag is true.
	 */
	public void Login(int tp) {
		if (!mInitFlag) {
			printLog("Init fail...");
			return;
		}
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					UCGameSDK.defaultSDK().login(activity,
							new UCCallbackListener<String>() {
								@Override
								public void callback(int code, String msg) {
									// 一般在该回调中获取success的相关信息
									Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:code="
											+ code + ",msg=" + msg);
									switch (code) {
									// On code 0 the current session id goes to sidInfo for
									// verification on a worker thread, and the float button is
									// created here before that verification finishes.
									case 0:
										try {
											sidInfo(UCGameSDK.defaultSDK()
													.getSid());
											CreateFloatButton();
										} catch (Exception e1) {
											e1.printStackTrace();
										}
										break;
									}
								}
							});
				} catch (UCCallbackListenerNullException e) {
				}

			}
		});
	}

	/**
	 * Registered in Init; status 0 sends LogoutAck to Unity and destroys the float button, and
	 * every other code is ignored.
	 */
	UCCallbackListener<String> logoutListener = new UCCallbackListener<String>() {
		@Override
		public void callback(int statuscode, String data) {
			switch (statuscode) {
			// 退出游戏账号，根据不同的游戏状态，选择性退出
			case 0:
				SendMsgToUnity(LOGOUT_ACK, "");
				DestroyFloatButton();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unlike most methods here, this one runs on the calling thread; it only hides the button,
	 * which logoutListener destroys if it receives status 0.
	 */
	public void Logout() {
		try {
			UCGameSDK.defaultSDK().logout();
			HideFloatButton();
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

	public void Payment(int money, String orderId) {
		final Activity activity = UnityPlayer.currentActivity;
		printLog("Pay start!!!");

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PaymentInfo payInfo = new PaymentInfo();
				payInfo.setCustomInfo("callback");
				payInfo.setServerId(0);
				payInfo.setAllowContinuousPay(true);
				payInfo.setRoleId(mRoleId);
				payInfo.setRoleName(mRoleName);

				// In debug mode the charge is a fixed 0.1; otherwise the integer money is widened
				// to a float, so 6 becomes 6.0.
				if (mDebugFlag) {
					payInfo.setAmount(0.1f);
				} else {
					payInfo.setAmount(money);
				}

				// The caller's orderId is sent as the CP transaction number, while Unity gets the
				// SDK's own order id from OrderInfo in PayAck.
				payInfo.setTransactionNumCP(orderId);
				try {
					UCGameSDK.defaultSDK().pay(activity, payInfo,
							new UCCallbackListener<OrderInfo>() {
								@Override
								public void callback(int statuscode,
										OrderInfo orderInfo) {
									// 支付成功后获取商户相关信息
									if (0 == statuscode) {
										// PayAck is sent only for status 0 with a non-null
										// OrderInfo; every other status sends nothing.
										if (orderInfo != null) {
											String orderid = orderInfo
													.getOrderId();
											SendMsgToUnity(PAY_ACK, orderid);
										}
									}
								}
							});
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * roleMoney and creatFlag appear only in the debug log.
	 */
	public void UploadRoleInfo(final int roleLv, int roleMoney,
			final String roleId, final String roleName, final int serverId,
			final String serverName, boolean creatFlag) {
		printLog("UploadRoleInfo: \n" + roleLv + "\n" + roleMoney + "\n"
				+ roleId + "\n" + roleName + "\n" + serverId + "\n" + serverName
				+ "\n" + creatFlag);

		// Stored at once on the calling thread so a later Payment sees them, while the report to
		// the SDK runs later on the UI thread.
		mRoleId = roleId;
		mRoleName = roleName;

		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonExData = new JSONObject();
					jsonExData.put("roleId", roleId);
					jsonExData.put("roleName", roleName);
					// The level is sent as a string, so 12 becomes "12", while zoneId stays a
					// number.
					jsonExData.put("roleLevel", roleLv + "");
					jsonExData.put("zoneId", serverId);
					jsonExData.put("zoneName", serverName);
					UCGameSDK.defaultSDK().submitExtendData("loginGameRole",
							jsonExData);
				} catch (Exception e) {
				}
			}
		});

	}

	public void OpenFurom() {
	}

	public void OpenOnLineService(Context context) {
	}

	public void OpenStrategy(Context context) {
	}

	/**
	 * Calls methodName with one string argument on the Unity GameObject named TpMsg.
	 */
	void SendMsgToUnity(String methodName, String param) {
		UnityPlayer.UnitySendMessage(mObjName, methodName, param);
	}

	public String GetThirdPlatform() {
		return THIRD_PLATFORM_NAME;
	}

	public int GetChannelID() {
		return CHANNEL_ID;
	}

	public boolean GetLogoutButtonShow() {
		return SHOW_LOGOUT_BUTTON;
	}

	public boolean GetDebugModel() {
		return mDebugFlag;
	}

	public boolean UseSplash() {
		return USE_SPLASH;
	}

	public boolean UsePlatformCenter() {
		return USE_PLATFORM_CENTER;
	}

	// 调用sidinfo接口
	private void sidInfo(String sid) throws Exception {
		// Builds an account.verifySession request with a time-based id, the game identity, the
		// session id under data, and a signature.
		System.out.println("开始调用sidInfo接口");
		// 构造请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		// 请求序列号
		params.put("id", System.currentTimeMillis());
		// 接口服务名
		params.put("service", "account.verifySession");
		// 游戏信息
		Game game = new Game();
		// 游戏在UC开发者后台创建游戏生成的ID，请改成正确的游戏ID
		game.setCpId(APP_ID);
		// 游戏在UC开发者后台创建游戏生成的gameid，请改成正确的游戏ID
		game.setGameId(GAME_ID);
		game.setServerId(0);
		params.put("game", game);

		// 业务请求参数
		Map<String, String> data = new HashMap<String, String>();
		data.put("sid", sid);
		params.put("data", data);
		// 请求参数加密方式
		params.put("encrypt", "md5");

		// 请求参数签名
		String signSource = APP_ID + "sid=" + sid + APP_KEY;
		// The sign source joins APP_ID, the text sid=, the session id and APP_KEY, so APP_ID 123
		// with sid abc gives 123sid=abc followed by the key.
		String sign = Util.getMD5Str(signSource);

		// 打印签名结果
		System.out.println("[签名结果]" + sign);
		params.put("sign", sign);

		// 构造请求json字符串
		final String body = Util.encodeJson(params);
		System.out.println("[请求参数]" + body);

		// 启动线程进行服务器通信
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The post runs on a new thread because Android rejects network calls on the UI
				// thread, so the login callback returns before verification ends.
				String result = Util.doPost("https://sdk.g.uc.cn/ss/", body);
				System.out.println("[响应结果]" + result);

				try {
					SidInfoResponse rsp = Util.decodeJson(
							result, SidInfoResponse.class);
					// If decoding yields null, no LoginAck is sent and Unity is never told of the
					// login.
					if (rsp != null) {
						String accountId = rsp.getData().getAccountId();
						// UnitySendMessage is called from this worker thread, while InitMiniSdk
						// and CreateFloatButton post their work to the UI thread.
						SendMsgToUnity(LOGIN_ACK, accountId + "");
						InitMiniSdk(accountId + "");
						CreateFloatButton();

					} else {
						System.out.println("接口返回异常");
					}

					System.out.println("调用sidInfo接口结束");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
