/*
 * Decodes a keep-alive response that arrives as an object whose toString is JSON, and stores code
 * and msg for the getters. It passes 1551 and the packet type to HttpInPacket. Unlike the
 * buffer-based inbound packets, it reads an Object rather than a ByteBuffer.
 */
package com.dorlenor.im.http.in;

import com.dorlenor.im.http.HttpInPacket;
import com.dorlenor.im.http.PacketParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class QVKeepAlivePacketAck extends HttpInPacket {

	private String mCode;
	private String mDescription;
	private String mResonStr;
	private String mResultRecode;

	public String getmResultRecode() {
		return mResultRecode;
	}

	public String getmCode() {
		return mCode;
	}

	public String getmDescription() {
		return mDescription;
	}

	public String getmResonStr() {
		return mResonStr;
	}

	public QVKeepAlivePacketAck(Object packetBody, int packetType)
			throws PacketParseException {
		super(1551, packetBody, packetType);
	}

	@Override
	protected void parseBody(Object param) {
		if (param != null) {
			String dataStr = param.toString();
			JSONObject jsonStr = null;
			try {
				jsonStr = new JSONObject(dataStr);
				// Fields are filled only when code is present and not JSON null; otherwise they
				// stay as they were.
				if (!jsonStr.isNull("code")) {
					mCode = jsonStr.optString("code");
					mDescription = jsonStr.optString("msg");
					jsonStr.optString("data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
