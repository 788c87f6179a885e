package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.socket.packet.OutPacket;

import java.net.InetSocketAddress;

/**
 * The client's connections by name.
 */
public interface IConnectionPool {
	public abstract void add(IConnection con);

	public abstract void start();

	/**
	 * Queues the packet on the named connection. Before start and after dispose only a send with
	 * anyway true goes out.
	 */
	public abstract void send(String name, OutPacket packet, boolean anyway);

	public abstract IConnection getConnection(InetSocketAddress address);

	public abstract IConnection getConnection(String name);

	/**
	 * Closes the named connection and forgets it.
	 */
	public abstract void release(String name);

	/**
	 * Closes every connection.
	 */
	public abstract void dispose();
}
