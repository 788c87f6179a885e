package com.dorlenor.im.socke.socketinterface;

import static org.junit.Assert.*;

import com.dorlenor.im.http.in.*;
import com.dorlenor.im.http.out.KeepAlivePacket;
import com.dorlenor.im.http.out.LoginPacket;
import com.dorlenor.im.socket.packet.OutPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPPortTest {

	/** A server line becomes the in-packet its cmd names; any other line an unknown one. */
	@Test
	public void packetForPicksTheInPacketByCmd() throws Exception {
		String[] cmds = { "login", "ping", "kickout", "callin", "logout" };
		Class<?>[] types = { LoginReplyPacket.class, KeepAliveReplyPacket.class, KickOutPacketAck.class,
				QVCallInPacketAck.class, unknownInPacket.class };
		for (int i = 0; i < cmds.length; i++) {
			String l = "{\"cmd\":\"" + cmds[i] + "\"}";
			assertEquals(types[i], TCPPort.packetFor(TCPPort.cmdOf(l), l).getClass());
		}
		assertEquals(unknownInPacket.class, TCPPort.packetFor(TCPPort.cmdOf("bye"), "bye").getClass());
	}

	/** A reply answers the oldest awaited packet of its cmd; never sent counts as replied; remove stops awaiting. */
	@Test
	public void policyPairsARepliesWithTheOldestAwaitedPacketOfItsCmd() {
		IConnectionPolicy p = new ConnectionPolicyFactory().createPolicy();
		OutPacket a = new KeepAlivePacket(), b = new KeepAlivePacket(), l = new LoginPacket();
		assertTrue(p.isReplied(a, false));
		p.sent(a);
		p.sent(b);
		p.sent(a);
		p.sent(l);
		p.replied("kickout");
		p.replied("ping");
		assertTrue(p.isReplied(a, false));
		assertFalse(p.isReplied(b, false));
		assertFalse(p.isReplied(b, true));
		assertTrue(p.isReplied(b, false));
		assertFalse(p.isReplied(l, false));
		p.replied("login");
		assertTrue(p.isReplied(l, false));
	}
}
