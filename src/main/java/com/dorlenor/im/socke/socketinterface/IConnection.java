package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.socket.packet.OutPacket;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * One named connection to a server.
 */
public interface IConnection {
	public abstract String getName();

	public abstract InetSocketAddress getAddress();

	public abstract IConnectionPolicy getPolicy();

	/**
	 * Connects, then reads and sends in the background.
	 */
	public abstract void start() throws IOException;

	public abstract void send(OutPacket packet);

	/**
	 * Drops the packets not yet sent.
	 */
	public abstract void clearSendQueue();

	public abstract void close();
}
