/*
 * Fallback inbound packet. It is built either from an error char and a description, or from a
 * buffer whose body is parsed as JSON to pick up the Method value.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.socket.packet.BasicInPacket;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class unknownInPacket extends BasicInPacket {
	
	public static String mMethord;
	public unknownInPacket(char err, String description) {
		super(err, description);
	}
	public unknownInPacket(ByteBuffer bb) throws PacketParseException {
		super(bb);
	}

	@Override
	protected void parseBody(ByteBuffer bb) throws PacketParseException {
		String tem = new String(bb.array());
		try {
			// No bytes before '{' are skipped here, so any prefix makes parsing fail and mMethord
			// keeps its previous shared value.
			JSONObject json = new JSONObject(tem);
			mMethord = json.optString("Method");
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
