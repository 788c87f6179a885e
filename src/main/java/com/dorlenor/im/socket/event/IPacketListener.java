package com.dorlenor.im.socket.event;

import com.dorlenor.im.socket.packet.InPacket;

/**
 * A processor of incoming packets, asked first whether it takes a packet.
 */
public interface IPacketListener {
	public abstract boolean accept(InPacket in);

	public abstract void packetArrived(PacketEvent e);
}
