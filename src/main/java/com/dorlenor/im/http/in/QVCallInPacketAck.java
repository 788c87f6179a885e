/*
 * Decodes a call notification from a JSON body into four strings: cmd, caller, callee and callti.
 * The constructor sets command to 1817 after the base constructor runs.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class QVCallInPacketAck extends BasicInPacket {
	static private final String tag = QVCallInPacketAck.class.getSimpleName();
	public String mCmd;
	public String mCaller;
	public String mCallee;
	public String mCallti;

	public QVCallInPacketAck(ByteBuffer bb) throws PacketParseException {
		super(bb);
		command = 1817;
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		String tem = new String(bb.array());
		try {
			// Bytes before the first '{' are dropped; with no '{' the index -1 is clamped to 0, so
			// the whole text is parsed.
			int index = tem.indexOf("{");
			tem = tem.substring(Math.max(index, 0));
			JSONObject json = new JSONObject(tem);
			mCmd = json.optString("cmd");
			mCaller = json.optString("caller");
			mCallee = json.optString("callee");
			mCallti = json.optString("callti");
		} catch (JSONException e) {
			// On a parse failure no field is written.
			e.printStackTrace();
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
		return "CALL Reply Packet";
	}

}
