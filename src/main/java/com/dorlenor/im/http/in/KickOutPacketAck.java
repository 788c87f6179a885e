/*
 * Decodes a kick-out message from a JSON body into mMethord, taken from cmd, and the integer mMsg,
 * taken from msg. The constructor sets command to 1812 after the base class takes the buffer.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class KickOutPacketAck extends BasicInPacket {
	/**
	 * Static, so every instance shares the last parsed cmd value.
	 */
	public static String mMethord;
	public int mMsg;
	public KickOutPacketAck(ByteBuffer bb) throws PacketParseException {
		super(bb);
		command = 1812;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		return null;
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		String tem = new String(bb.array());
		try {
			int index = tem.indexOf("{");
			tem = tem.substring(Math.max(index, 0));
			JSONObject json = new JSONObject(tem);
			mMethord = json.optString("cmd");
			mMsg = json.getInt("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getSendPacketObject() {
		return null;
	}

}
