package com.dorlenor.im.event;

import static org.junit.Assert.*;

import com.dorlenor.im.QVClient;
import com.dorlenor.im.http.in.KeepAliveReplyPacket;
import com.dorlenor.im.socke.socketinterface.IConnectionPool;
import com.dorlenor.im.socket.packet.QVPort;
import com.dorlenor.ui.dataitem.UserInfoItem;
import com.dorlenor.ui.database.MainListData;
import com.dorlenor.util.QwayPhone;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qway.logininterface.QwayClientListener;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class QVSClientTest {
	static final String M = "ht1m", H = "127.0.0.1", MAIN = QVPort.MAIN.name;
	static ServiceStandIn s = new ServiceStandIn();
	static LinkedBlockingQueue<String> got = new LinkedBlockingQueue<String>();
	IObserver o = (t, op, d) -> got.add(t + "/" + d);
	QVSClient c = QVSClient.getQVSClientInstance();
	QVClient q = QVClient.getInstance();
	UserInfoItem u = MainListData.getInstance().getmUserInfoItem();
	String url = u.getServerURL();

	@BeforeClass
	public static void up() throws Exception {
		s.addMember(M, "ht1k", "801", "p");
		s.start(0, 0);
	}

	@AfterClass
	public static void down() {
		s.stop();
	}

	@Before
	public void on() {
		got.clear();
		q.registerObserver(o);
	}

	@After
	public void off() {
		c.logout();
		q.unRegisterObserver(o);
		s.answerPings(true);
		u.setServerURL(url);
	}

	void await(String code) throws Exception {
		for (String e; (e = got.poll(5, TimeUnit.SECONDS)) != null;)
			if (e.startsWith(code))
				return;
		fail(code);
	}

	/** Waits for the packet processing already queued, then checks that no further event with the code came. */
	void once(String code) throws Exception {
		QVSClient.executor.submit(() -> null).get(5, TimeUnit.SECONDS);
		for (String e : got)
			assertFalse(e, e.startsWith(code));
	}

	void until(Callable<Boolean> b) throws Exception {
		for (int i = 0; !b.call(); i++) {
			assertTrue(i < 50);
			Thread.sleep(100);
		}
	}

	/** Gets a login token over HTTP, then logs in over TCP. */
	void login() throws Exception {
		u.setServerURL(s.getUrl());
		CountDownLatch l = new CountDownLatch(1);
		QwayPhone.loginSdk("a", M, "ht1k", new QwayClientListener() {
			public void onConnectionSuccessful() {
				l.countDown();
			}

			public void onConnectionFailed(String msg) {
			}
		});
		assertTrue(l.await(5, TimeUnit.SECONDS));
		c.userLogins(H, s.getTcpPort());
		await("1793/0");
	}

	/** Login -> 1793 "0"; a token never issued -> 1794 and a logout; no server -> 1794. */
	@Test
	public void userLogins() throws Exception {
		login();
		assertTrue(q.isIsLoginSuccess());
		u.setLointoken("nope");
		c.userLogins(H, s.getTcpPort());
		await("1794");
		until(() -> c.getConnection(MAIN) == null);
		assertFalse(q.isIsLoginSuccess());
		ServerSocket z = new ServerSocket(0);
		z.close();
		c.userLogins(H, z.getLocalPort());
		await("1794");
	}

	/** The ping sent at login is answered and resets the count; unanswered, the third keep-alive logs out (1808). */
	@Test
	public void keepAlive() throws Exception {
		login();
		Field f = QVSClient.class.getDeclaredField("keepAliveCount");
		f.setAccessible(true);
		until(() -> f.get(c).equals(0));
		s.answerPings(false);
		login();
		c.keepAlive();
		assertTrue(q.isIsLoginSuccess());
		c.keepAlive();
		await("1808");
		assertFalse(q.isIsLoginSuccess());
		assertNull(c.getConnection(MAIN));
		// a ping answered with a failing code: 1808 once and a logout
		login();
		c.addIncomingPacket(new KeepAliveReplyPacket(ByteBuffer.wrap("{\"cmd\":\"ping\",\"code\":1}".getBytes())), MAIN);
		await("1808");
		once("1808");
		assertNull(c.getConnection(MAIN));
	}

	/** The same token logging in elsewhere -> 1549 once, connection dropped. */
	@Test
	public void kickOut() throws Exception {
		login();
		try (Socket k = new Socket(H, s.getTcpPort())) {
			k.getOutputStream().write(("{\"cmd\":\"login\",\"logintoken\":\"" + u.getLointoken() + "\"}\r\n").getBytes());
			await("1549");
			once("1549");
		}
		assertNull(c.getConnection(MAIN));
		assertFalse(q.isIsLoginSuccess());
	}

	/** The server's call notice -> 1824. */
	@Test
	public void callNotice() throws Exception {
		login();
		assertTrue(s.pushCall(M, "900"));
		await("1824");
	}

	/** Logout closes the connection, clears the login flags, makes a fresh pool. */
	@Test
	public void logout() throws Exception {
		login();
		IConnectionPool p = c.getConnectionPool();
		c.logout();
		assertNull(c.getConnection(MAIN));
		assertFalse(q.isIsLoginSuccess());
		assertFalse(c.isLoggingUS());
		assertNotSame(p, c.getConnectionPool());
		until(() -> !s.pushCall(M, "900"));
	}
}
