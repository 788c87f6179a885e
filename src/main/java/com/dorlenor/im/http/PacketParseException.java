package com.dorlenor.im.http;

/**
 * A packet body that could not be read.
 */
public class PacketParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public PacketParseException(String message) {
		super(message);
	}
}
