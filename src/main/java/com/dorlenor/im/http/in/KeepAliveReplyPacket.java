/*
 * Decodes a keep-alive reply whose JSON body may be preceded by other bytes into the public fields
 * mCmd, mCode and mMsg. The constructor passes the buffer to the base class and then sets command
 * to 1815.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepAliveReplyPacket extends BasicInPacket {
	public String mCmd;
	public int mCode;
	public String mMsg;

	public KeepAliveReplyPacket(ByteBuffer bb) throws PacketParseException {
		super(bb);
		command = 1815;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		return null;
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		// Decodes the buffer's whole backing array with the platform default charset, whatever its
		// position or limit.
		String tem = new String(bb.array());
		try {
			// Any bytes before the first '{' are skipped. A body without one fails to parse.
			int index = tem.indexOf("{");
			tem = tem.substring(Math.max(index, 0));
			JSONObject json = new JSONObject(tem);
			mCmd = json.optString("cmd");
			// Unlike the optString reads, getInt throws when code is missing or not numeric, so
			// mCmd is already set while mMsg is left untouched.
			mCode = json.getInt("code");
			mMsg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public String getSendPacketObject() {
		return null;
	}

}
