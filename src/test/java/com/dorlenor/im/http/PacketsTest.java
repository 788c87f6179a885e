/*
 * Checks the text each out-packet produces, the fields each in-packet reads from a server line,
 * and ByteUtil.comboBytesArray, with no network or shared state. Out-packet texts are JSON that
 * the tests trim before parsing; in-packets are built from a ByteBuffer holding one line.
 */
package com.dorlenor.im.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlenor.im.http.in.KeepAliveReplyPacket;
import com.dorlenor.im.http.in.KickOutPacketAck;
import com.dorlenor.im.http.in.LoginReplyPacket;
import com.dorlenor.im.http.in.QVCallInPacketAck;
import com.dorlenor.im.http.in.QVKeepAlivePacketAck;
import com.dorlenor.im.http.in.unknownInPacket;
import com.dorlenor.im.http.out.BasicOutPacket;
import com.dorlenor.im.http.out.KeepAlivePacket;
import com.dorlenor.im.http.out.LoginPacket;
import com.dorlenor.im.http.out.LogoutPacket;

import java.nio.ByteBuffer;

import org.json.JSONObject;
import org.junit.Test;

public class PacketsTest {

	/**
	 * Uses the platform charset through getBytes, as every line here is ASCII or plain JSON.
	 */
	private static ByteBuffer line(String text) {
		return ByteBuffer.wrap(text.getBytes());
	}

	@Test
	public void outPacketTexts() throws Exception {
		LoginPacket login = new LoginPacket();
		login.setmToken("t1");
		String text = login.getSendPacketObject();
		assertTrue(text.endsWith("\r\n"));
		JSONObject json = new JSONObject(text.trim());
		assertEquals("login", json.getString("cmd"));
		assertEquals("1", json.getString("v"));
		assertEquals("t1", json.getString("logintoken"));
		// Without setmToken the login JSON has no logintoken key at all, not an empty one.
		assertFalse(new LoginPacket().getLoginJsonObject().has("logintoken"));
		assertEquals("{\"cmd\":\"ping\"}\r\n", new KeepAlivePacket().getSendPacketObject());
		LogoutPacket logout = new LogoutPacket();
		// A logout with no token has no text to send; once a token is set its text opens with CRLF
		// before the JSON.
		assertNull(logout.getSendPacketObject());
		logout.setmToken("t1");
		assertTrue(logout.getSendPacketObject().startsWith("\r\n{"));
		assertEquals("logout", new JSONObject(logout.getSendPacketObject().trim()).getString("cmd"));
	}

	@Test
	public void getJSONDataWrapsTheParamsAndStampsOnlyAGivenTime() throws Exception {
		BasicOutPacket packet = new KeepAlivePacket();
		JSONObject params = new JSONObject().put("a", 1);
		// An empty time string adds no DateTime to Param, while a non-empty one is copied in
		// unchanged.
		JSONObject sent = packet.getJSONData("M", "", params);
		assertEquals("M", sent.getString("Method"));
		assertFalse(sent.getJSONObject("Param").has("DateTime"));
		sent = packet.getJSONData("M", "2026-01-01", params);
		assertEquals("2026-01-01", sent.getJSONObject("Param").getString("DateTime"));
	}

	@Test
	public void inPacketsParseTheServerLines() throws Exception {
		LoginReplyPacket ok = new LoginReplyPacket(line("{\"cmd\":\"login\",\"code\":\"0\",\"v\":\"1\"}\r\n"));
		assertTrue(ok.mResult);
		assertEquals(1793, ok.getCommand());
		// mResult is true only for cmd login with code "0"; a failing code, another cmd or
		// unparsable text all give false.
		assertFalse(new LoginReplyPacket(line("{\"cmd\":\"login\",\"code\":\"1\",\"msg\":\"bad\"}")).mResult);
		assertFalse(new LoginReplyPacket(line("{\"cmd\":\"ping\",\"code\":\"0\"}")).mResult);
		assertFalse(new LoginReplyPacket(line("{broken")).mResult);
		// Text before the first brace does not stop the parse, and a numeric code is read as an
		// int.
		assertEquals(0, new KeepAliveReplyPacket(line("x{\"cmd\":\"ping\",\"code\":0}")).mCode);
		assertEquals(2, new KeepAliveReplyPacket(line("{\"cmd\":\"ping\",\"code\":2}")).mCode);
		assertEquals(1, new KickOutPacketAck(line("{\"cmd\":\"kickout\",\"msg\":1}")).mMsg);
		QVCallInPacketAck call = new QVCallInPacketAck(line("{\"cmd\":\"callin\",\"caller\":\"2002\",\"callee\":\"1001\"}"));
		assertEquals("2002", call.mCaller);
		// A call-in line without the callti key leaves mCallti empty, not null.
		assertEquals("", call.mCallti);
		new unknownInPacket(line("{\"Method\":\"Other\"}"));
		// mMethord is read from the class after construction, so it is static and shared by every
		// instance.
		assertEquals("Other", unknownInPacket.mMethord);
		QVKeepAlivePacketAck ack = new QVKeepAlivePacketAck("{\"code\":\"1\",\"msg\":\"bad token\"}", 0);
		assertEquals("1", ack.getmCode());
		assertEquals("bad token", ack.getmDescription());
		// With no code key the description stays null even though msg is present.
		assertNull(new QVKeepAlivePacketAck("{\"msg\":\"x\"}", 0).getmDescription());
	}

	@Test
	public void comboBytesArrayJoinsAndSkipsNulls() {
		// Null arrays are skipped when joining; when nothing non-empty remains the result is null,
		// not an empty array.
		assertArrayEquals(new byte[] {1, 2, 3}, ByteUtil.comboBytesArray(new byte[] {1}, null, new byte[] {2, 3}));
		assertNull(ByteUtil.comboBytesArray(null, new byte[0]));
	}
}
