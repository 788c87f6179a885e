package com.dorlenor.im.socket.packet;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socke.socketinterface.IConnection;
import com.dorlenor.im.socke.socketinterface.TCPPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A named connection of the client. MAIN is the message server's.
 */
public class QVPort {
	public static final QVPort MAIN = new QVPort("MAIN");

	public final String name;

	private QVPort(String name) {
		this.name = name;
	}

	/**
	 * Makes the connection and puts it into the client's pool under this port's name. proxy may be
	 * null; proxyUser and proxyPassword are not used. start true connects at once.
	 */
	public IConnection create(QVSClient client, InetSocketAddress address, Proxy proxy,
			String proxyUser, String proxyPassword, boolean start) throws IOException {
		IConnection con = new TCPPort(client, name, address, proxy);
		client.getConnectionPool().add(con);
		if (start)
			con.start();
		return con;
	}
}
