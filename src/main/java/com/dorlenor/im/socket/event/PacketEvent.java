package com.dorlenor.im.socket.event;

import com.dorlenor.im.socket.packet.InPacket;

import java.util.EventObject;

/**
 * An incoming packet on its way to the processors; the packet is the source.
 */
public class PacketEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public PacketEvent(InPacket packet) {
		super(packet);
	}
}
