/*
 * Decodes the server's reply to a login request, keeping the raw cmd, code, v and msg strings and
 * reducing them to the flag mResult. The constructor sets command to 1793 after the base
 * constructor runs.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReplyPacket extends BasicInPacket {
	static private final String tag = LoginReplyPacket.class.getSimpleName();
	public String mCmd;
	public String mCode;
	public String mV;
	public String mMsg;
	public boolean mResult;

	public LoginReplyPacket(ByteBuffer bb) throws PacketParseException {
		super(bb);
		command = 1793;
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		String tem = new String(bb.array());
		try {
			int index = tem.indexOf("{");
			tem = tem.substring(Math.max(index, 0));
			JSONObject json = new JSONObject(tem);
			mCmd = json.optString("cmd");
			mCode = json.optString("code");
			mV = json.optString("v");
			mMsg = json.optString("msg");
			// Success needs both cmd "login" and code "0" as strings; optString gives an empty
			// string for a missing key, so {"cmd":"login"} yields false.
			if (mCmd.equals("login") && mCode.equals("0")) {
				mResult = true;
			} else {
				mResult = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mResult = false;
		}
	}

	@Override
	public String getSendPacketObject() {
		return null;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		return null;
	}

	@Override
	public String getPacketName() {
		return "Login Reply Packet";
	}

}
