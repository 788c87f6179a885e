/*
 * Base for the outbound JSON packets: it fixes family 1 and length 0 and gives a default name.
 * getJSONData wraps parameters under Method and Param, and returnPacketStr supplies the terminator
 * appended to serialized packets.
 */
package com.dorlenor.im.http.out;

import com.dorlenor.im.socket.packet.OutPacket;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicOutPacket extends OutPacket {
	static private final String tag = BasicOutPacket.class.getSimpleName();

	protected BasicOutPacket() {
		super();
	}

	protected BasicOutPacket(int len, boolean encrypt, boolean ack,
			String errDescri) {
		super((byte) 1, len, encrypt, ack, errDescri);
	}

	@Override
	protected int getLength(int contentLength) {
		return 0;
	}

	public JSONObject getJSONData(String method, String timestamp,
			JSONObject jsonData) {
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("Method", method);
			// DateTime is written into the caller's own jsonData object; a null or empty timestamp
			// adds nothing.
			if (timestamp != null && timestamp.length() > 0) {
				jsonData.put("DateTime", timestamp);
			}
			sendData.put("Param", jsonData);
		} catch (JSONException e) {
			return null;
		}
		return sendData;
	}

	@Override
	public String toString() {
		return "包名: " + getPacketName() + " 序号: ";
	}

	@Override
	public String getPacketName() {
		return "Unknown Outcoming Packet";
	}

	@Override
	public int getFamily() {
		return 1;
	}

	/**
	 * Gives CRLF for any non-null argument and null otherwise.
	 */
	public String returnPacketStr(String clientId) {
		if (clientId == null)
			return null;
		return "\r\n";
	}
}
