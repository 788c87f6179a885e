/*
 * Builds the logout message from mToken, and both methods return null while the token is null or
 * empty. getSendPacketObject emits ver, token and cmd "logout", while getLoginJsonObject gives the
 * token with cmd "ping".
 */
package com.dorlenor.im.http.out;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutPacket extends BasicOutPacket {
	private String mToken;

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		if (mToken == null || mToken.length() <= 0)
			return null;

		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("token", mToken);
			sendDataJsonObject.put("cmd", "ping");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDataJsonObject;
	}

	@Override
	public String getSendPacketObject() {
		if (mToken == null || mToken.length() <= 0)
			return null;

		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("ver", String.valueOf(1));
			sendDataJsonObject.put("token", mToken);
			sendDataJsonObject.put("cmd", "logout");
			// Here the CRLF from returnPacketStr comes before the JSON, not after it as in the
			// other outbound packets.
			return returnPacketStr(sendDataJsonObject.toString()) + sendDataJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
