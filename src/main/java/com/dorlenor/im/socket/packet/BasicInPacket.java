package com.dorlenor.im.socket.packet;

import com.dorlenor.im.http.PacketParseException;

import java.nio.ByteBuffer;

/**
 * An in-packet read from one server line (wrapped in an array-backed ByteBuffer), or made by the
 * client with a command and a description.
 */
public abstract class BasicInPacket extends InPacket {
	protected String description;

	public BasicInPacket(ByteBuffer bb) throws PacketParseException {
		parseBody(bb);
	}

	public BasicInPacket(char command, String description) {
		this.command = command;
		this.description = description;
	}

	protected abstract void parseBody(ByteBuffer bb) throws PacketParseException;
}
