/*
 * Keeps connections in a map by name behind the object's lock, and gates sends on a started flag
 * that start sets and dispose clears.
 */
package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.socket.packet.OutPacket;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The connection pool that PortGateFactory makes.
 */
public class PortGate implements IConnectionPool {
	private Map<String, IConnection> connections = new HashMap<String, IConnection>();
	private boolean started;

	@Override
	public synchronized void add(IConnection con) {
		// A connection under a name already in the map replaces the old entry.
		connections.put(con.getName(), con);
	}

	@Override
	public synchronized void start() {
		started = true;
	}

	@Override
	public void send(String name, OutPacket packet, boolean anyway) {
		IConnection con = getConnection(name);
		// An unknown name drops the packet; before start or after dispose the packet is queued
		// only when anyway is true.
		if (con != null && (started || anyway))
			con.send(packet);
	}

	@Override
	public synchronized IConnection getConnection(InetSocketAddress address) {
		for (IConnection con : connections.values()) {
			if (con.getAddress().equals(address))
				return con;
		}
		return null;
	}

	@Override
	public synchronized IConnection getConnection(String name) {
		return connections.get(name);
	}

	@Override
	public void release(String name) {
		IConnection con;
		// Only the map change is locked; close runs outside the lock so a slow socket close does
		// not block other pool calls.
		synchronized (this) {
			con = connections.remove(name);
		}
		if (con != null)
			con.close();
	}

	@Override
	public void dispose() {
		ArrayList<IConnection> all;
		synchronized (this) {
			started = false;
			all = new ArrayList<IConnection>(connections.values());
			connections.clear();
		}
		for (IConnection con : all)
			con.close();
	}
}
