/*
 * Computes a lowercase MD5 hex digest for signing, encodes and decodes JSON through one shared
 * Gson instance, and makes a blocking HTTP POST of a JSON body that returns the reply as text.
 * Decoding null or empty text gives null, and doPost turns an IOException into null, so callers
 * test for null instead of catching.
 */
package com.fentavik.main;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	private static final Gson gson = new Gson();

	// 小写十六进制的MD5
	public static String getMD5Str(String text) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Masking turns the byte into an int from 0 to 255, and %02x pads it to two digits, so
			// the 16 digest bytes always give 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static String encodeJson(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T decodeJson(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		return gson.fromJson(json, cls);
	}

	// POST the JSON body; null when the server can't be reached
	public static String doPost(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			// For a 4xx or 5xx status getInputStream throws IOException, so such replies also come
			// back as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the reply in 1024-byte chunks until end of stream, and decodes it as UTF-8
			// only once all of it is held.
			for (int n; (n = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, n);
			}
			in.close();
			return new String(answer.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
