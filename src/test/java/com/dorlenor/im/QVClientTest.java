/*
 * Tests observer delivery and release counting on the shared QVClient, and the status order of the
 * shared QVSClient. Each QVClient test unregisters its observers and calls release once for each
 * getInstance.
 */
package com.dorlenor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorlenor.im.event.IObserver;
import com.dorlenor.im.event.QVSClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QVClientTest {

	@Test
	public void observersGetEachNotifyCodeOnceNewestFirst() {
		final List<String> seen = new ArrayList<String>();
		IObserver first = new IObserver() {
			public void notify(int type, int operation, Object obj) {
				seen.add("first " + type);
			}
		};
		IObserver second = new IObserver() {
			public void notify(int type, int operation, Object obj) {
				seen.add("second " + type + "/" + operation);
			}
		};
		QVClient client = QVClient.getInstance();
		client.registerObserver(first);
		// Registering first twice still leaves one entry, since the expected list shows first once
		// per code.
		client.registerObserver(first);
		client.registerObserver(second);
		client.notifyLogSIPOk();
		client.notifyLogSIPFail();
		client.notifyDeleteUserToBlackList(7);
		client.unRegisterObserver(second);
		client.notifyTelPhoneHangeUp();
		client.notifyLoginRepeat();
		client.notifyTelNetWorkError();
		client.notifyUpLoadFile("f");
		client.unRegisterObserver(first);
		client.notifyRefreshRecentListData();
		// Trace: with both registered, the newest, second, is notified first; after second leaves,
		// two notifiers both give 262 and two give 518, so first sees each code twice; after first
		// leaves, nothing is recorded.
		assertEquals("[second 257/0, first 257, second 258/0, first 258, second 268/7, first 268,"
				+ " first 262, first 262, first 518, first 518]", seen.toString());
		client.release();
	}

	/** An observer that unregisters another while being notified: each registered one still gets the event once. */
	@Test
	public void observerListChangedDuringNotifySkipsNone() {
		final List<String> seen = new ArrayList<String>();
		final QVClient client = QVClient.getInstance();
		final IObserver first = (t, op, d) -> seen.add("first");
		IObserver second = (t, op, d) -> {
			seen.add("second");
			client.unRegisterObserver(first);
		};
		client.registerObserver(first);
		client.registerObserver(second);
		client.notifyLogSIPOk();
		// first was already removed inside second's callback, so only second is left to remove.
		client.unRegisterObserver(second);
		assertEquals("[second, first]", seen.toString());
		client.release();
	}

	@Test
	public void instanceIsSharedAndReleaseKeepsObserversWhileReferenced() {
		QVClient client = QVClient.getInstance();
		QVClient again = QVClient.getInstance();
		assertSame(client, again);
		IObserver o = new IObserver() {
			public void notify(int type, int operation, Object obj) {
			}
		};
		client.registerObserver(o);
		// One release after two getInstance calls leaves the observer registered.
		again.release();
		assertTrue(client.notifyObservers.contains(o));
		client.unRegisterObserver(o);
		client.release();
	}

	@Test
	public void clientStatusMovesFromInitialToRunningToStopped() {
		QVSClient s = QVSClient.getQVSClientInstance();
		// stop first puts the shared client in the stopped state whatever came before; start from
		// there does not make it run until initial has been called.
		s.stop();
		s.start();
		assertFalse(s.isRunning());
		s.initial();
		assertTrue(s.isInitial());
		s.start();
		assertTrue(s.isRunning());
		s.stop();
		assertFalse(s.isRunning());
		// status is compared with the STOP constant directly, not only through isRunning.
		assertEquals(QVSClient.STOP, s.status);
	}
}
