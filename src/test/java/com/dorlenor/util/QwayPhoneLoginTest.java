/*
 * Runs QwayPhone.loginSdk and ApiUtils.sendPost against the local service s, which knows member m1
 * with key k1, SIP number 8001 and password pw. Setup points the user's server URL at s; teardown
 * stops s and restores the six user fields captured when the test object was made, as a login
 * overwrites them.
 */
package com.dorlenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlenor.ui.database.MainListData;
import com.dorlenor.ui.dataitem.UserInfoItem;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qway.logininterface.QwayClientListener;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class QwayPhoneLoginTest {
	ServiceStandIn s = new ServiceStandIn();
	UserInfoItem u = MainListData.getInstance().getmUserInfoItem();
	String[] was = { u.getServerURL(), u.getmFaceTimeNo(), u.getmSipPsd(), u.getLointoken(), u.getTcpserver(), u.getmSipServer() };

	@Before
	public void up() throws Exception {
		s.addMember("m1", "k1", "8001", "pw");
		s.start(0, 0);
		u.setServerURL(s.getUrl());
	}

	@After
	public void down() {
		s.stop();
		u.setServerURL(was[0]);
		u.setmFaceTimeNo(was[1]);
		u.setmSipPsd(was[2]);
		u.setLointoken(was[3]);
		u.setTcpserver(was[4]);
		u.setmSipServer(was[5]);
	}

	/** "ok" or the failure text. */
	String login(String key) throws Exception {
		// Returns the first listener result within five seconds, or null if none comes, so a hung
		// login fails the assertEquals instead of blocking.
		final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
		QwayPhone.loginSdk("app", "m1", key, new QwayClientListener() {
			public void onConnectionSuccessful() {
				q.add("ok");
			}

			public void onConnectionFailed(String msg) {
				q.add(msg);
			}
		});
		return q.poll(5, TimeUnit.SECONDS);
	}

	/** SIP account, token and both servers are stored. */
	@Test
	public void loginSdkStoresAccountTokenAndServers() throws Exception {
		assertEquals("ok", login("k1"));
		assertEquals("8001", u.getmFaceTimeNo());
		assertEquals("pw", u.getmSipPsd());
		// The token is checked only for shape, 32 lowercase hex characters.
		assertTrue(u.getLointoken().matches("[0-9a-f]{32}"));
		// The TCP server is stored as host:port and the SIP server as the bare host.
		assertEquals("127.0.0.1:" + s.getTcpPort(), u.getTcpserver());
		assertEquals("127.0.0.1", u.getmSipServer());
	}

	/** Wrong key: the server's msg; no server: the generic text. */
	@Test
	public void loginSdkFailures() throws Exception {
		assertEquals("sign error", login("bad"));
		s.stop();
		// With s stopped no server message exists, so the listener receives the generic failure
		// text.
		assertEquals("连接失败", login("k1"));
	}

	/** Sign rule: raw values sorted by name, key not sent, caller's map untouched. */
	@Test
	public void sendPostSignsSortedRawParams() throws Exception {
		// appid holds a space, "&", "=" and a non-ASCII character, so the server's code "0" shows
		// the values were signed before any encoding; copy is compared afterwards to catch changes
		// to p.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("ti", "1");
		p.put("memberid", "m1");
		p.put("appid", "a b&c=中");
		Map<String, String> copy = new HashMap<String, String>(p);
		assertTrue(ApiUtils.sendPost(s.getUrl() + "api/login?", p, "k1").contains("\"code\":\"0\""));
		assertEquals(copy, p);
	}
}
