/*
 * Builds the login message as JSON with v "1", cmd "login" and logintoken from mToken.
 * getSendPacketObject appends a CRLF terminator, while getLoginJsonObject returns the bare object.
 * mUserid and mPwd are held for callers but not sent.
 */
package com.dorlenor.im.http.out;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPacket extends BasicOutPacket {
	private String mUserid;
	private String mPwd;
	private String mToken;

	public String getmUserid() {
		return mUserid;
	}

	public void setmUserid(String mUserid) {
		this.mUserid = mUserid;
	}

	public String getmPwd() {
		return mPwd;
	}

	public void setmPwd(String mPwd) {
		this.mPwd = mPwd;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	@Override
	public JSONObject getLoginJsonObject() {
		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("v", String.valueOf(1));
			sendDataJsonObject.put("cmd", "login");
			// If mToken is null, org.json's put removes the key, so the message carries no
			// logintoken.
			sendDataJsonObject.put("logintoken", mToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendDataJsonObject;
	}

	@Override
	public String getSendPacketObject() {
		JSONObject sendDataJsonObject = new JSONObject();
		try {
			sendDataJsonObject.put("v", String.valueOf(1));
			sendDataJsonObject.put("cmd", "login");
			sendDataJsonObject.put("logintoken", mToken);
			return sendDataJsonObject.toString() + returnPacketStr(sendDataJsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
