/*
 * Checks under Robolectric that the application object is a QVGlobal, that the shared app holder,
 * member data and client pool factory are in place, and that setDebug rewrites the shared server
 * URL.
 */
package com.dorlenor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socke.socketinterface.PortGateFactory;
import com.dorlenor.ui.database.MainListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void androidCreatesQVGlobalWhichSetsUpTheClients() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QVGlobal);
		assertSame(RuntimeEnvironment.getApplication(), QVGlobalAp.getInstance().getApplication());
		// The holder's member-data field must be the same singleton that MainListData hands out.
		assertSame(MainListData.getInstance(), QVGlobalAp.mMainlist);
		assertTrue(QVSClient.getQVSClientInstance().getConnectionPoolFactory() instanceof PortGateFactory);
	}

	@Test
	public void setDebugChoosesTheOpenOrTheSandboxServer() {
		// Each flag value writes its own URL into the shared UserInfoItem, so both values are set
		// in turn and the URL is read after each.
		QVGlobalAp.setDebug(true);
		assertEquals("http://open.callhost.example/", MainListData.getInstance().getmUserInfoItem().getServerURL());
		QVGlobalAp.setDebug(false);
		assertEquals("http://sandbox.callhost.example/", MainListData.getInstance().getmUserInfoItem().getServerURL());
	}
}
