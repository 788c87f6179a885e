/*
 * Turns incoming server packets into QVEvents and hands them to the client through fireUMEvent.
 * packetArrived drops unknown packets and any packet for which the client returns no connection
 * policy. It then dispatches by command code to the login, kick-out, keep-alive and call handlers.
 * Each handler wraps the packet in a QVEvent, sets its type and fires it.
 */
package com.dorlenor.im;

import com.dorlenor.im.event.QVEvent;
import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.http.in.LoginReplyPacket;
import com.dorlenor.im.socke.socketinterface.IConnectionPolicy;
import com.dorlenor.im.socket.event.IPacketListener;
import com.dorlenor.im.socket.event.PacketEvent;
import com.dorlenor.im.socket.packet.BasicInPacket;
import com.dorlenor.im.socket.packet.ErrorPacket;
import com.dorlenor.im.socket.packet.InPacket;
import com.dorlenor.im.socket.packet.OutPacket;
import com.dorlenor.im.http.in.ChangeServerPacketAck;
import com.dorlenor.im.http.in.KeepAliveReplyPacket;
import com.dorlenor.im.http.in.unknownInPacket;

public class BasicFamilyProcessor implements IPacketListener {
	private QVSClient client;

	private static final String tag = "BasicFamilyProcessor";

	private String user;

	/**
	 * Overwritten with the policy of every arriving packet; here only its null check is used.
	 */
	private IConnectionPolicy policy;

	public BasicFamilyProcessor(QVSClient client) {
		this.client = client;
		this.user = null;
	}

	private void processLoginReply(BasicInPacket in) {
		LoginReplyPacket packet = (LoginReplyPacket) in;
		
		// A successful login fires LOGIN_OK and a failed one fires LOGIN_FAIL.
		if (packet.mResult) {
			QVEvent e = new QVEvent(packet);
			e.type = QVEvent.LOGIN_OK;
			client.fireUMEvent(e);
		} else {
			QVEvent e = new QVEvent(packet);
			e.type = QVEvent.LOGIN_FAIL;
			client.fireUMEvent(e);
		}
	}
	
	/**
	 * Every call reply becomes a CLL_IN event that carries the packet, without inspecting its
	 * contents.
	 */
	private void processCallReply(BasicInPacket in){
		QVEvent e = new QVEvent(in);
		e.type = QVEvent.CLL_IN;
		client.fireUMEvent(e);
	}
	
	/**
	 * True only for command 65535 when the packet is an ErrorPacket; every other command returns
	 * false.
	 */
	private boolean isPreLoginPacket(BasicInPacket in) {
		switch (in.getCommand()) {
		case 65535:
			if (in instanceof ErrorPacket)
				return true;
			return false;

		default:
			return false;
		}
	}

	@Override
	public void packetArrived(PacketEvent e) {
		// The event source must be a BasicInPacket or this cast throws; ProcessRouter catches such
		// a throw and turns it into an error packet.
		BasicInPacket in = (BasicInPacket) e.getSource();
		if (in instanceof unknownInPacket){
			return;
		}
		policy = client.getConnectionPolicy(in);
		if (policy == null)
			return;
		// Command codes: 1793 is the login reply, 1812 a kick-out, 1815 the keep-alive reply and
		// 1817 a call. Any other code fires no event.
		switch (in.getCommand()) {
		case 1793:
			processLoginReply(in);
			break;
		case 1812:
			processKicOutReply(in);
			break;
		case 1815:
			processKeepAliveReply(in);
			break;
		case 1817:
			processCallReply(in);
			break;
		}
	}

	private void processUnknown(BasicInPacket in) {
		QVEvent e = null;
		if (in instanceof ErrorPacket) {
			ErrorPacket error = (ErrorPacket) in;
			// Error codes 0, 3 and 4 map to ERROR_CONNECTION_BROKEN, ERROR_NETWORK and
			// ERROR_RUNTIME, and code 1 to SYS_TIMEOUT. Any other code fires nothing.
			switch (error.errorCode) {
			case 0:
				e = new QVEvent(error);
				e.type = QVEvent.ERROR_CONNECTION_BROKEN;
				break;

			case 1:
				// Send timeout: report the packet that was not answered
				OutPacket packet = error.timeoutPacket;
				e = new QVEvent(packet);
				e.type = QVEvent.SYS_TIMEOUT;
				// operation holds the command of the unanswered request, so listeners can tell
				// which request timed out.
				e.operation = packet.getCommand();
				break;

			case 3:
				e = new QVEvent(error);
				e.type = QVEvent.ERROR_NETWORK;
				break;
			case 4:
				e = new QVEvent(error);
				e.type = QVEvent.ERROR_RUNTIME;
				break;
			}

		}
		if (e != null) {
			client.fireUMEvent(e);
		}
	}

	/**
	 * Because this accepts every packet, no listener installed after it in ProcessRouter receives
	 * anything.
	 */
	@Override
	public boolean accept(InPacket in) {
		return true;
	}

	private void processSystemTip(BasicInPacket in) {
	}

	private void processSystemNewsRequest(BasicInPacket in) {
	}
	
	private void processKeepAliveReply(BasicInPacket in){
		// A packet with command 1815 must be a KeepAliveReplyPacket or this cast throws.
		KeepAliveReplyPacket packet = (KeepAliveReplyPacket)in;
		QVEvent e = new QVEvent(packet);
		// Code 0 means the keep-alive succeeded (USER_KEEP_ALIVE_OK). Anything else, including a
		// missing packet, gives USER_KEEP_ALIVE_FAIL.
		if (packet != null && packet.mCode == 0) {
			e.type = QVEvent.USER_KEEP_ALIVE_OK;
		} else {
			e.type = QVEvent.USER_KEEP_ALIVE_FAIL;
		}
		if (e != null) {
			client.fireUMEvent(e);

		}

	}
	
	private void processKicOutReply(BasicInPacket in){	
		// Every kick-out packet fires SYS_KICKED, whatever its content.
		QVEvent e = new QVEvent(in);
		e.type = QVEvent.SYS_KICKED;
		if (e != null) {
			client.fireUMEvent(e);

		}

	}
	
	private void processChangeServerReply(BasicInPacket in){
		// A packet that is not a ChangeServerPacketAck makes this cast throw.
		ChangeServerPacketAck packet = (ChangeServerPacketAck)in;
		QVEvent e = new QVEvent(packet);
		// Only code 100 sets type CHANGE_SERVER. Otherwise the event keeps the type QVEvent starts with.
		if (packet != null && packet.mCode == 100) {
			e.type = QVEvent.CHANGE_SERVER;
		} 
		if (e != null) {
			client.fireUMEvent(e);

		}

	}
}
