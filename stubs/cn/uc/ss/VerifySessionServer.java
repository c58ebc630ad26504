/*
 * Stand-in for UC's verify-session server (http://sdk.g.uc.cn/ss/, service account.verifySession), a
 * sign-in server that is not rebuilt: the JDK's HttpServer on a loopback port. It checks the request's
 * sign with the game's key that it is started with and answers the account id of the session, computed
 * from the session id; a wrong sign gets an error state and no data. Point the JVM's http.proxyHost and
 * http.proxyPort at it.
 */
package cn.uc.ss;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VerifySessionServer {
	private static final int STATE_OK = 1;
	private static final int STATE_SIGN_ERROR = 10;

	public static HttpServer start(final String appKey) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ss/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				JsonObject request = JsonParser.parseReader(
						new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
				String sid = request.getAsJsonObject("data").get("sid").getAsString();
				String cpId = request.getAsJsonObject("game").get("cpId").getAsString();
				JsonObject state = new JsonObject();
				JsonObject answer = new JsonObject();
				answer.add("id", request.get("id"));
				answer.add("state", state);
				if (md5(cpId + "sid=" + sid + appKey).equals(request.get("sign").getAsString())) {
					state.addProperty("code", STATE_OK);
					JsonObject data = new JsonObject();
					data.addProperty("accountId", accountId(sid));
					answer.add("data", data);
				} else {
					state.addProperty("code", STATE_SIGN_ERROR);
					state.addProperty("msg", "sign error");
				}
				byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** The same session id always gets the same account id. */
	public static String accountId(String sid) {
		return md5("account:" + sid).substring(0, 12);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
