/*
 * Drives HttpEngine, HttpEngineManager and QVHttpMsg's keep-alive against two local servers: s,
 * which answers the login and keep-alive API, and an in-process HttpServer whose reply echoes the
 * request. The test object is both the HttpInterface that gets engine callbacks and an IObserver
 * on QVClient, and both feed one queue that next() drains, so each assertion reads what the call
 * before it produced. Teardown opens the gate, stops both servers, unregisters, releases the
 * client and clears the URL property.
 */
package com.dorlenor.im.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlenor.im.QVClient;
import com.dorlenor.im.QVHttpMsg;
import com.dorlenor.im.event.HttpInterface;
import com.dorlenor.im.event.IObserver;
import com.dorlenor.im.http.in.QVKeepAlivePacketAck;
import com.dorlenor.util.ApiUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest implements HttpInterface, IObserver {
	/**
	 * Holds either a callback as {code, body, flag, finish, id} or an observer event as {type,
	 * obj}; each test knows from the call it just made which one to expect.
	 */
	LinkedBlockingQueue<Object[]> q = new LinkedBlockingQueue<Object[]>();
	/**
	 * Requests to paths starting with /w block here until it is counted down; down() counts it
	 * down so no server thread is left waiting.
	 */
	CountDownLatch gate = new CountDownLatch(1);
	ServiceStandIn s = new ServiceStandIn();
	HttpServer h;
	String u;
	QVClient c;
	Context app;

	@Before
	public void up() throws Exception {
		s.addMember("m", "k", "1", "p");
		s.start(0, 0);
		// answers method + header X-A + body, 1000 times; /e answers 500, /w waits for the gate
		h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			try {
				if (p.startsWith("/w")) gate.await();
			} catch (InterruptedException e) {
			}
			// Repeating the echo 1000 times makes the body long enough for a chunked POST to
			// arrive over several reads.
			byte[] b = (x.getRequestMethod() + x.getRequestHeaders().getFirst("X-A") + new String(x.getRequestBody().readAllBytes())).repeat(1000).getBytes();
			x.sendResponseHeaders(p.equals("/e") ? 500 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		u = "http://127.0.0.1:" + h.getAddress().getPort() + "/";
		app = RuntimeEnvironment.getApplication();
		c = QVClient.getInstance();
		c.registerObserver(this);
	}

	@After
	public void down() {
		gate.countDown();
		h.stop(0);
		s.stop();
		c.unRegisterObserver(this);
		c.release();
		// keepAlive() sets this property to choose where the keep-alive is sent, so it is cleared
		// to keep tests from affecting each other.
		System.clearProperty("qway.api.url");
	}

	public byte[] getPostData() {
		return null;
	}

	public void httpResponse(int code, String err, HttpURLConnection conn, byte[] b, String enc, boolean flag, boolean finish, int id) {
		// The body becomes text so tests compare strings; a null body stays null.
		q.add(new Object[] { code, b == null ? null : new String(b), flag, finish, id });
	}

	public void notify(int type, int operation, Object obj) {
		q.add(new Object[] { type, obj });
	}

	Object[] next() throws Exception {
		Object[] r = q.poll(5, TimeUnit.SECONDS);
		assertNotNull(r);
		return r;
	}

	HttpEngine eng(String url) {
		HttpEngine e = new HttpEngine(this, app, 7);
		e.setUrl(url);
		e.addRequestHead("X-A", "h");
		return e;
	}

	/**
	 * Points the keep-alive at base, sends it, expects event 1551 carrying a QVKeepAlivePacketAck
	 * and returns that ack's code.
	 */
	String keepAlive(QVHttpMsg m, String base, String token) throws Exception {
		System.setProperty("qway.api.url", base);
		assertTrue(m.sendKeepAliveRequest("a", token, app));
		Object[] r = next();
		assertEquals(1551, r[0]);
		return ((QVKeepAlivePacketAck) r[1]).getmCode();
	}

	/** A keep-alive with the login token -> 1551 with code "0". */
	@Test
	public void keepAliveReportsTheAck() throws Exception {
		String t = new JSONObject(ApiUtils.sendPost(s.getUrl() + "api/login", Map.of("memberid", "m"), "k")).getJSONObject("data").getString("logintoken");
		assertEquals("0", keepAlive(new QVHttpMsg(c), s.getUrl() + "v3", t));
	}

	/** Bad token -> "1"; a cancelled request reports nothing; nothing listening -> 1547; after Destroy nothing is sent. */
	@Test
	public void keepAliveErrorsCancelAndDestroy() throws Exception {
		QVHttpMsg m = new QVHttpMsg(c);
		assertEquals("1", keepAlive(m, s.getUrl() + "v3", "bad"));
		// This request hangs on the gate and is cancelled before the gate opens, so the next
		// queued item must be the following keep-alive's 1551; that shows the cancelled one added
		// nothing.
		System.setProperty("qway.api.url", u + "w");
		m.sendKeepAliveRequest("a", "x", app);
		m.cancelKeepAliveRequest();
		gate.countDown();
		assertEquals("1", keepAlive(m, s.getUrl() + "v3", "bad"));
		s.stop();
		m.sendKeepAliveRequest("a", "bad", app);
		assertEquals(1547, next()[0]);
		m.Destroy();
		assertFalse(m.sendKeepAliveRequest("a", "bad", app));
	}

	/** GET with a header, whole body at the end; POST chunked, a callback per read, only the last finishing; the reads join to the body. */
	@Test
	public void getWholeBodyPostChunked() throws Exception {
		eng(u + "c").request();
		// Id 7 is the one eng() gives every engine; the GET reports once, with flag and finish
		// both true.
		assertArrayEquals(new Object[] { 200, "GETh".repeat(1000), true, true, 7 }, next());
		HttpEngine e = eng(u + "c");
		e.setMethod(HttpEngine.Method.POST);
		e.setCache(false);
		e.request("b");
		Object[] r = next();
		String body = (String) r[1];
		int n = 1;
		// Reads callbacks until finish is true; n counts them from the first, and the pieces
		// joined must equal the full echo of method, header and body "b".
		for (; !(Boolean) r[3]; n++) {
			r = next();
			body += r[1];
		}
		assertTrue(n >= 3);
		assertEquals("POSThb".repeat(1000), body);
	}

	/** Error codes: bad URL 400, HTTP error answer 404, a proxy that is none 404, nothing listening 409; simulateRequest needs no network. */
	@Test
	public void errorCodesProxyAndSimulate() throws Exception {
		eng("nourl").request();
		assertEquals(400, next()[0]);
		eng(u + "e").request();
		assertEquals(404, next()[0]);
		HttpEngine e = eng(u + "c");
		// The proxy is s's TCP port, which is not an HTTP proxy, so the request fails.
		e.setProxy("127.0.0.1", s.getTcpPort());
		e.request();
		assertEquals(404, next()[0]);
		String d = s.getUrl();
		s.stop();
		// d is the stopped server's URL, so a real request gets 409 while simulateRequest still
		// hands its bytes back as a finished 200 with flag false.
		eng(d).request();
		assertEquals(409, next()[0]);
		eng(d).simulateRequest("x".getBytes());
		assertArrayEquals(new Object[] { 200, "x", false, true, 7 }, next());
	}

	/** Manager: find by id, removeUnrunning drops the unstarted engine, cancelAll cancels and empties. */
	@Test
	public void managerFindsDropsAndCancels() {
		HttpEngineManager m = new HttpEngineManager();
		// Engine 1 is started on /w and stays running behind the gate, so removeUnrunning keeps it
		// and drops unstarted engine 2; cancelAll then stops engine 1 and empties the manager.
		HttpEngine a = m.createHttpEngine(u + "w", this, app, 1);
		m.createHttpEngine(u + "c", this, app, 2);
		a.request();
		m.removeUnrunning();
		assertSame(a, m.getHttpEng(1));
		assertNull(m.getHttpEng(2));
		m.cancelAll();
		assertFalse(a.isRunning());
		assertNull(m.getHttpEng(1));
	}
}
