package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.socket.packet.OutPacket;

/**
 * Tells which sent packets the server has answered. A reply answers the oldest awaited packet of
 * the same cmd.
 */
public interface IConnectionPolicy {
	public abstract void sent(OutPacket packet);

	public abstract void replied(String cmd);

	/**
	 * True unless the packet is still awaited; remove true stops awaiting it.
	 */
	public abstract boolean isReplied(OutPacket packet, boolean remove);
}
