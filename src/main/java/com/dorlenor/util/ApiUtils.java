/*
 * Sends form-encoded POSTs and returns the answer body; sendPost first adds an MD5 signature
 * computed from the sorted parameters and the member key.
 */
package com.dorlenor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Form POSTs to the service's HTTP API.
 */
public class ApiUtils {

	/**
	 * 签名POST: a copy of params gets "sign" (MD5 of signText); the key itself is not sent.
	 */
	public static String sendPost(String url, Map<String, String> params, String memberKey) throws IOException {
		// The copy is a TreeMap, so the body also goes out sorted by name; a "sign" already in
		// params is signed as it is, then overwritten here.
		Map<String, String> signed = new TreeMap<String, String>(params);
		signed.put("sign", md5(signText(params, memberKey)));
		return sendPostS(url, signed);
	}

	/**
	 * Form POST (UTF-8); returns the answer body. A non-2xx answer throws IOException.
	 */
	public static String sendPostS(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Names and values are URL-encoded in UTF-8 here, while signText uses them raw.
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sets Content-Length from the encoded bytes, so the body is streamed rather than
			// buffered.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 200..299 throws before the body is read.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The signed text: name=value sorted by name, joined by "&", then "&key=" + memberKey.
	 */
	static String signText(Map<String, String> params, String memberKey) {
		// Example: {b=2, a=1} with key k gives "a=1&b=2&key=k"; empty params give just "key=k".
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			text.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		return text.append("key=").append(memberKey).toString();
	}

	private static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// b & 0xff makes the byte unsigned, so each byte gives exactly two lowercase hex
				// digits, e.g. -1 gives "ff", 32 digits in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Wrapped so callers of sendPost handle a single IOException type.
			throw new IOException(e);
		}
	}
}
