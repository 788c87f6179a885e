/*
 * Each policy keeps a list of awaited packets in send order; a reply's cmd removes the oldest
 * awaited packet whose JSON has that cmd, and a packet not in the list counts as answered.
 */
package com.dorlenor.im.socke.socketinterface;

import com.dorlenor.im.socket.packet.OutPacket;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Makes the policy that pairs the server's replies with the sent packets by their "cmd" word.
 */
public class ConnectionPolicyFactory implements IConnectionPolicyFactory {

	@Override
	public IConnectionPolicy createPolicy() {
		// Each call makes a fresh list, so no two connections share awaited packets.
		return new IConnectionPolicy() {
			private LinkedList<OutPacket> awaited = new LinkedList<OutPacket>();

			@Override
			public synchronized void sent(OutPacket packet) {
				// A resent packet is already awaited and is not added twice.
				if (!awaited.contains(packet))
					awaited.add(packet);
			}

			@Override
			public synchronized void replied(String cmd) {
				for (Iterator<OutPacket> i = awaited.iterator(); i.hasNext();) {
					if (cmd.equals(i.next().getLoginJsonObject().optString("cmd"))) {
						i.remove();
						return;
					}
				}
			}

			@Override
			public synchronized boolean isReplied(OutPacket packet, boolean remove) {
				if (!awaited.contains(packet))
					return true;
				if (remove)
					awaited.remove(packet);
				return false;
			}
		};
	}
}
