/*
 * Fixed-size chain of packet listeners. Each arriving packet goes to the first installed listener
 * that accepts it, and a failure inside that listener becomes an error packet fed back to the
 * client.
 */
package com.dorlenor.im;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socket.event.IPacketListener;
import com.dorlenor.im.socket.event.PacketEvent;
import com.dorlenor.im.socket.packet.ErrorPacket;
import com.dorlenor.im.socket.packet.InPacket;
import com.dorlenor.im.socket.packet.QVPort;

public class ProcessRouter  {
	private QVSClient client;
	private IPacketListener[] listeners;
	private int count;

	private static final String tag = "ProcessorRouter";

	public ProcessRouter(QVSClient client, int capacity) {
		this.client = client;
		this.listeners = new IPacketListener[capacity];
		this.count = 0;
	}

	/**
	 * At most capacity listeners may be installed; installing one more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void installProcessor(IPacketListener listener) {
		this.listeners[count++] = listener;
	}
	
	public void packetArrived(PacketEvent event) {
		InPacket packet = (InPacket) event.getSource();
		try {
			// Installation order sets priority, and a packet that no listener accepts is dropped
			// without notice.
			for (int i = 0; i < count; i++){
				if (listeners[i].accept(packet)){
					listeners[i].packetArrived(event);
					return;
				}

			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Report the processor failure as an error packet on the main connection
			ErrorPacket error = new ErrorPacket(4, client.getUser());
			error.errorMessage = client.generateCrashReport(e, packet);
			error.connectionId = QVPort.MAIN.name;
			// Queued as an incoming packet for the main connection.
			client.addIncomingPacket(error, error.connectionId);
		}
	}
}
