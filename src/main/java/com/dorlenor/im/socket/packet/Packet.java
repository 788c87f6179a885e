package com.dorlenor.im.socket.packet;

import org.json.JSONObject;

/**
 * Base of every packet on the TCP message connection. On the wire a packet is one JSON line that
 * ends in "\r\n"; command is the SDK's own number for its kind.
 */
public abstract class Packet {
	protected char command;

	public int getCommand() {
		return command;
	}

	public String getPacketName() {
		return getClass().getSimpleName();
	}

	/**
	 * The packet's JSON content, or null where it has none.
	 */
	public abstract JSONObject getLoginJsonObject();

	/**
	 * The text sent on the wire, or null when nothing is to be sent.
	 */
	public abstract String getSendPacketObject();
}
