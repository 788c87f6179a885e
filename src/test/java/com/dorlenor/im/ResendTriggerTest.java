package com.dorlenor.im;

import static org.junit.Assert.*;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.http.out.LoginPacket;
import com.dorlenor.im.socke.socketinterface.IConnectionPolicy;
import com.dorlenor.im.socke.socketinterface.TCPPort;
import com.dorlenor.im.socket.packet.ErrorPacket;
import com.dorlenor.im.socket.packet.OutPacket;

import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResendTriggerTest {
	QVSClient c = QVSClient.getQVSClientInstance();
	ResendTrigger<Object> t = new ResendTrigger<Object>(c);
	int sends;
	/** A connection "T" that sends as the real one does: counts down and awaits again. */
	TCPPort port = new TCPPort(c, "T", null, null) {
		@Override
		public void send(OutPacket p) {
			sends++;
			p.sent();
			t.add(p, "T");
		}
	};
	IConnectionPolicy y = port.getPolicy();

	@Before
	public void on() {
		c.logout();
		c.getConnectionPool().add(port);
	}

	@After
	public void off() {
		t.clear();
		c.logout();
	}

	/** A packet whose reply is overdue. */
	OutPacket late() {
		return new LoginPacket() {
			@Override
			public long getTimeout() {
				return 0;
			}
		};
	}

	/** Runs the trigger on the client's thread; returns what it queued for the processors. */
	Object run() throws Exception {
		return QVSClient.executor.submit(() -> {
			t.call();
			return c.removeIncomingPacket();
		}).get(5, TimeUnit.SECONDS);
	}

	/** An unreplied packet is sent again while it has sends left, then reported timed out on its port. */
	@Test
	public void unrepliedPacketIsResentThenTimedOut() throws Exception {
		OutPacket p = late();
		y.sent(p);
		p.sent();
		t.add(p, "T");
		ErrorPacket e = (ErrorPacket) run();
		assertEquals(2, sends);
		assertEquals(1, e.errorCode);
		assertSame(p, e.timeoutPacket);
		assertSame(y, c.getConnectionPolicy(e));
		assertNull(t.get());
	}

	/** Overdue packets that are replied or whose port is gone are dropped; one not yet due waits. */
	@Test
	public void repliedOrPortlessPacketsAreDroppedAndUndueOnesWait() throws Exception {
		OutPacket replied = late(), portless = late(), undue = new LoginPacket();
		y.sent(replied);
		y.sent(portless);
		y.replied("login");
		undue.sent();
		t.add(replied, "T");
		t.add(portless, "gone");
		t.add(undue, "T");
		assertNull(run());
		assertEquals(0, sends);
		assertSame(undue, t.get());
	}
}
