package com.dorlenor.im.socket.packet;

import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * A failure the client queues as an incoming packet, command 65535. Error code 1 is a send
 * timeout and carries the packet that got no reply.
 */
public class ErrorPacket extends BasicInPacket {
	public int errorCode;
	public OutPacket timeoutPacket;
	public String errorMessage;
	public String connectionId;

	public ErrorPacket(int errorCode, String user) {
		super('\uffff', user);
		this.errorCode = errorCode;
	}

	@Override
	protected void parseBody(ByteBuffer bb) {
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
