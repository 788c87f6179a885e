/*
 * Builds the ping message that keeps the connection alive: {"cmd":"ping"}, followed by the CRLF
 * terminator from returnPacketStr. The constructor sets sendCount to 10. mToken and mUserID are
 * stored but not placed in the message.
 */
package com.dorlenor.im.http.out;

import org.json.JSONException;
import org.json.JSONObject;

public class KeepAlivePacket extends BasicOutPacket {

	public KeepAlivePacket() {
		super();
		sendCount = 10;
	}

	private String mToken;
	private String mUserID;

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public String getmUserID() {
		return mUserID;
	}

	public void setmUserID(String mUserID) {
		this.mUserID = mUserID;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("cmd", "ping");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDataJsonObject;
	}

	@Override
	public String getSendPacketObject() {
		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("cmd", "ping");
			// The JSON string is passed only so the argument is non-null, so the result always
			// ends with CRLF.
			return sendDataJsonObject.toString() + returnPacketStr(sendDataJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
