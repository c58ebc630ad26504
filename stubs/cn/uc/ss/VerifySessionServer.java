/*
 * Stand-in for UC's verify-session server (https://sdk.g.uc.cn/ss/, service account.verifySession), a
 * sign-in server that is not rebuilt: an HTTPS proxy on a loopback port. It answers the client's CONNECT
 * to sdk.g.uc.cn:443 itself, with a certificate for sdk.g.uc.cn that the JDK's keytool makes and that
 * start() makes this JVM trust, as a device trusts the real one. It checks the request's sign with the
 * game's key that it is started with and answers the account id of the session, computed from the
 * session id; a wrong sign gets an error state and no data. Point the JVM's https.proxyHost and
 * https.proxyPort at it.
 */
package cn.uc.ss;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class VerifySessionServer {
	private static final String HOST = "sdk.g.uc.cn";
	private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
	private static final int STATE_OK = 1;
	private static final int STATE_SIGN_ERROR = 10;
	private static SSLContext tls = null;

	private final ServerSocket socket;

	private VerifySessionServer(ServerSocket socket) {
		this.socket = socket;
	}

	public static VerifySessionServer start(final String appKey) throws IOException, GeneralSecurityException,
			InterruptedException {
		final SSLContext context = tls();
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						if (!readHead(client.getInputStream()).startsWith("CONNECT " + HOST + ":443 ")) {
							respond(client.getOutputStream(), "403 Forbidden", new byte[0]);
							continue;
						}
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
						SSLSocket session = (SSLSocket) context.getSocketFactory().createSocket(client, HOST, 443, true);
						session.setUseClientMode(false);
						InputStream in = session.getInputStream();
						String head = readHead(in);
						Matcher length = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(head);
						byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
						new DataInputStream(in).readFully(body);
						if (head.startsWith("POST /ss/ ")) {
							respond(session.getOutputStream(), "200 OK", answer(appKey, new String(body, StandardCharsets.UTF_8)));
						} else {
							respond(session.getOutputStream(), "404 Not Found", new byte[0]);
						}
						session.close();
					} catch (IOException e) {
						// the socket was closed by stop(), or the client went away
					}
				}
			}
		}).start();
		return new VerifySessionServer(socket);
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private static byte[] answer(String appKey, String body) {
		JsonObject request = JsonParser.parseString(body).getAsJsonObject();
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
		return answer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The request line and headers, up to the blank line; nothing of the body is read. */
	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		while (!head.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("the request ended in its head");
			}
			head.write(b);
		}
		return head.toString(StandardCharsets.UTF_8);
	}

	private static void respond(OutputStream out, String status, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	/** A key and certificate for sdk.g.uc.cn, made once with keytool; trusted by the same context. */
	private static synchronized SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
		if (tls == null) {
			File store = File.createTempFile("verify-session", ".p12");
			store.delete();
			store.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
					"-alias", HOST, "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2")
					.inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, STORE_PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, STORE_PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return tls;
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
