package com.dorlenor.im.socket.event;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socket.packet.InPacket;

import java.util.concurrent.Callable;

/**
 * Submitted for every incoming packet: hands all queued packets to the client's processors.
 */
public class PacketEventTrigger<T> implements Callable<T> {
	private QVSClient client;

	public PacketEventTrigger(QVSClient client) {
		this.client = client;
	}

	@Override
	public T call() throws Exception {
		InPacket packet;
		while ((packet = client.removeIncomingPacket()) != null) {
			client.firePacketArrivedEvent(new PacketEvent(packet));
		}
		return null;
	}
}
