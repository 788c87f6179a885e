/*
 * Reads the "code" number from the JSON object in a server line into mCode; the packet has no
 * content of its own to send.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inbound notice to change server. A missing or non-numeric "code" leaves mCode at 0.
 */
public class ChangeServerPacketAck extends BasicInPacket {
	public int mCode;

	public ChangeServerPacketAck(ByteBuffer bb) throws PacketParseException {
		super(bb);
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		String tem = new String(bb.array());
		try {
			// Text before the first "{" is dropped; with no "{" indexOf gives -1 and Math.max
			// keeps the whole string, e.g. "x{\"code\":3}" yields mCode 3.
			int index = tem.indexOf("{");
			tem = tem.substring(Math.max(index, 0));
			JSONObject json = new JSONObject(tem);
			mCode = json.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject getLoginJsonObject() {
		return null;
	}

	@Override
	public String getSendPacketObject() {
		return null;
	}

}
