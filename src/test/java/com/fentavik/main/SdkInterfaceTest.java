/*
 * Calls SdkInterface's entry points as Unity would under Robolectric, and checks what reaches the
 * host: messages logged under the UnityPlayer tag and SDK calls logged under UCGameSDK. Each test
 * starts with a fresh activity and a cleared log, an uninitialised singleton and an unpaid SDK.
 * Login goes through a local verify-session server that the HTTPS proxy properties point at. Its
 * result arrives on another thread, so the test waits for new threads and drains the main looper
 * before it checks anything.
 */
package com.fentavik.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.ss.VerifySessionServer;

import com.obnoria.sbwsw.uc.R;

import example.UnityHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceTest {
	SdkInterface sdk;

	@Before
	public void setUp() {
		UnityHost.start();
		sdk = SdkInterface.getInstance();
		// The instance is shared by all tests, so its init flag is reset here; otherwise a test
		// would start already initialised by an earlier one.
		sdk.mInitFlag = false;
		// The SDK object is a singleton too, and a test that sets it paid would leave it paid for
		// the next test.
		UCGameSDK.defaultSDK().setPaid(false);
	}

	private void init() {
		sdk.Init();
		// Restarting the host clears the log, so the init acknowledgement is absent from a later
		// check of messages.
		UnityHost.start();
	}

	private String login(String appKey) throws Exception {
		VerifySessionServer server = VerifySessionServer.start(appKey);
		try {
			return loginThrough(server.port());
		} finally {
			server.stop();
		}
	}

	/** Login, with the verify-session address pointed at this machine's port. */
	private String loginThrough(int port) throws Exception {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
		// The threads are snapshotted before Login, so finish joins only the threads that Login
		// starts.
		Set<Thread> before = UnityHost.threads();
		sdk.Login(0);
		UnityHost.finish(before);
		return UCGameSDK.defaultSDK().getSid();
	}

	@Test
	public void initAnswersOnce() {
		sdk.Init();
		sdk.Init();
		// Two Init calls give a single acknowledgement.
		assertEquals(Arrays.asList("TpMsg.SdkInitAck(Success)"), UnityHost.messages());
		assertEquals(SdkInterface.GAME_NAME, UnityHost.start().getString(R.string.app_name));
	}

	@Test
	public void loginSendsAccountIdOfSession() throws Exception {
		init();
		String sid = login(SdkInterface.APP_KEY);
		assertEquals(Arrays.asList("TpMsg.LoginAck(" + VerifySessionServer.accountId(sid) + ")"), UnityHost.messages());
		assertTrue(UnityHost.log("UCGameSDK").contains("float button shown at 100.0,50.0"));
	}

	@Test
	public void loginNeedsInitAndAValidSession() throws Exception {
		login(SdkInterface.APP_KEY);
		assertEquals(Collections.emptyList(), UnityHost.messages());
		init();
		// This server signs with a different key, so the sign check fails, no account id comes
		// back and no LoginAck is sent.
		login("ANOTHER_KEY");
		assertEquals(Collections.emptyList(), UnityHost.messages());
		// A server that is started and stopped at once leaves its port closed, so the post fails
		// and no message is sent.
		VerifySessionServer closed = VerifySessionServer.start(SdkInterface.APP_KEY);
		closed.stop();
		loginThrough(closed.port());
		assertEquals(Collections.emptyList(), UnityHost.messages());
	}

	@Test
	public void logoutAnswersAndDestroysFloatButton() {
		init();
		sdk.CreateFloatButton();
		sdk.Logout();
		assertEquals(Arrays.asList("TpMsg.LogoutAck()"), UnityHost.messages());
		assertTrue(UnityHost.log("UCGameSDK").contains("float button destroyed"));
	}

	@Test
	public void paymentCarriesRoleAndOrder() {
		init();
		sdk.UploadRoleInfo(12, 300, "r42", "Guan", 3, "Shu", false);
		sdk.Payment(6, "cp-7");
		assertTrue(UnityHost.log("UCGameSDK").contains("pay role r42 Guan, amount 6.0, order cp-7, server 0, callback: unpaid"));
		assertEquals(Collections.emptyList(), UnityHost.messages());
		// Once payment is marked paid, the order id counts up across the whole run (for example
		// UC1), which is why a pattern is matched.
		UCGameSDK.defaultSDK().setPaid(true);
		sdk.Payment(6, "cp-8");
		assertEquals(1, UnityHost.messages().size());
		assertTrue(UnityHost.messages().get(0).matches("TpMsg\\.PayAck\\(UC\\d+\\)"));
	}

	@Test
	public void uploadRoleInfoSubmitsRole() {
		// This runs without Init. The expected line shows roleLevel sent as a string and zoneId as
		// a number.
		sdk.UploadRoleInfo(12, 300, "r42", "Guan", 3, "Shu", true);
		assertEquals("extend data loginGameRole {\"roleId\":\"r42\",\"roleName\":\"Guan\",\"roleLevel\":\"12\",\"zoneId\":3,\"zoneName\":\"Shu\"}",
				UnityHost.log("UCGameSDK").get(0));
	}

	@Test
	public void floatButtonShowsHidesAndGoes() {
		sdk.CreateFloatButton();
		sdk.HideFloatButton();
		sdk.ShowFloatButton();
		sdk.DestroyFloatButton();
		assertEquals(Arrays.asList("float button created", "float button shown at 100.0,50.0", "float button hidden",
				"float button shown at 100.0,50.0", "float button destroyed"), UnityHost.log("UCGameSDK"));
	}

	@Test
	public void cancelButtonLeavesTheGame() {
		sdk.onCancelBtnClick();
		assertEquals(Arrays.asList("TpMsg.PlatformExit(exit)"), UnityHost.messages());
	}
}
