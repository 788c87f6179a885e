/*
 * Holds one socket to the message server and two daemon threads: a writer that drains the send
 * queue and a reader that turns each received line into an in-packet. The writer marks each packet
 * sent, lists an ack-needing one in the policy before writing it, and hands it to the client's
 * resend trigger after. The reader tells the policy each reply's cmd and queues the packet on the
 * client under this connection's name. close sets the flag, wakes the writer and closes the
 * socket, which ends the reader's blocking read.
 */
package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.http.PacketParseException;
import com.dorlenor.im.http.in.KeepAliveReplyPacket;
import com.dorlenor.im.http.in.KickOutPacketAck;
import com.dorlenor.im.http.in.LoginReplyPacket;
import com.dorlenor.im.http.in.QVCallInPacketAck;
import com.dorlenor.im.http.in.unknownInPacket;
import com.dorlenor.im.socket.packet.BasicInPacket;
import com.dorlenor.im.socket.packet.OutPacket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A TCP connection to the message server. Each out-packet goes as its text in UTF-8; each line the
 * server sends becomes the in-packet that its "cmd" names and is handed to the client.
 */
public class TCPPort implements IConnection {
	/**
	 * In milliseconds, so a connect gives up after 10 seconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private QVSClient client;
	private String name;
	private InetSocketAddress address;
	private Proxy proxy;
	private IConnectionPolicy policy;
	private Socket socket;
	private Thread writer;
	private LinkedBlockingQueue<OutPacket> sendQueue = new LinkedBlockingQueue<OutPacket>();
	/**
	 * Volatile because close sets it on one thread while the reader and writer threads read it.
	 */
	private volatile boolean closed;

	public TCPPort(QVSClient client, String name, InetSocketAddress address, Proxy proxy) {
		this.client = client;
		this.name = name;
		this.address = address;
		this.proxy = proxy;
		this.policy = client.getConnectionPolicyFactory().createPolicy();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InetSocketAddress getAddress() {
		return address;
	}

	@Override
	public IConnectionPolicy getPolicy() {
		return policy;
	}

	@Override
	public synchronized void start() throws IOException {
		socket = proxy == null ? new Socket() : new Socket(proxy);
		// A failed or timed-out connect throws here, before either thread starts.
		socket.connect(address, CONNECT_TIMEOUT);
		final BufferedReader in = new BufferedReader(
				new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		final OutputStream out = socket.getOutputStream();
		Thread reader = new Thread(name + "-reader") {
			@Override
			public void run() {
				read(in);
			}
		};
		writer = new Thread(name + "-writer") {
			@Override
			public void run() {
				write(out);
			}
		};
		reader.setDaemon(true);
		writer.setDaemon(true);
		reader.start();
		writer.start();
	}

	@Override
	public void send(OutPacket packet) {
		// The queue is unbounded, so offer never blocks; packets queued before start wait until
		// the writer runs.
		sendQueue.offer(packet);
	}

	@Override
	public void clearSendQueue() {
		sendQueue.clear();
	}

	@Override
	public synchronized void close() {
		closed = true;
		// Interrupting wakes the writer from take(); the reader ends when the socket close makes
		// readLine throw.
		if (writer != null)
			writer.interrupt();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				String cmd = cmdOf(line);
				policy.replied(cmd);
				// A PacketParseException from packetFor ends this loop, so no later line on this
				// connection is read.
				client.addIncomingPacket(packetFor(cmd, line), name);
			}
		} catch (IOException | PacketParseException e) {
			if (!closed)
				e.printStackTrace();
		}
	}

	/**
	 * A packet that needs an ack is awaited from the moment it goes out, and handed to the
	 * client's resend trigger with its reply deadline.
	 */
	private void write(OutputStream out) {
		try {
			while (!closed) {
				OutPacket packet = sendQueue.take();
				String text = packet.getSendPacketObject();
				if (text == null)
					continue;
				// Lowers sendCount (3 becomes 2 on a first send) and sets the reply deadline to
				// now plus 10000 ms, before the write.
				packet.sent();
				// Listing the packet before it is written means a reply handled on the reader
				// thread always finds it awaited.
				if (packet.needAck())
					policy.sent(packet);
				out.write(text.getBytes(StandardCharsets.UTF_8));
				out.flush();
				if (packet.needAck())
					client.addResendPacket(packet, name);
			}
		} catch (InterruptedException | IOException e) {
			if (!closed)
				e.printStackTrace();
		}
	}

	/**
	 * The line's "cmd", or "" for a line that is no JSON object.
	 */
	static String cmdOf(String line) {
		try {
			return new JSONObject(line).optString("cmd");
		} catch (JSONException e) {
			return "";
		}
	}

	static BasicInPacket packetFor(String cmd, String line) throws PacketParseException {
		ByteBuffer bb = ByteBuffer.wrap(line.getBytes(StandardCharsets.UTF_8));
		// An empty cmd, from a line that is not a JSON object or has no "cmd", falls to
		// unknownInPacket.
		switch (cmd) {
		case "login":
			return new LoginReplyPacket(bb);
		case "ping":
			return new KeepAliveReplyPacket(bb);
		case "kickout":
			return new KickOutPacketAck(bb);
		case "callin":
			return new QVCallInPacketAck(bb);
		default:
			return new unknownInPacket(bb);
		}
	}
}
