import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dorlenor.im.QVClient;
import com.dorlenor.im.event.IObserver;
import com.dorlenor.im.event.QVSClient;
import com.dorlenor.ui.database.MainListData;
import com.dorlenor.ui.dataitem.UserInfoItem;
import com.dorlenor.util.QwayCall;
import com.dorlenor.util.QwayPhone;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import qway.logininterface.QwayCallListener;
import qway.logininterface.QwayClientListener;
import standin.ServiceStandIn;

/**
 * The start: plays an app that embeds the SDK, with Robolectric as its Android host and the service
 * stand-in as the calling service, and prints what comes back at each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void walk() throws Exception {
		ServiceStandIn server = new ServiceStandIn();
		// The member name and key here are the ones loginSdk uses below.
		server.addMember("member1", "key1", "1001", "sippw1");
		server.start(0, 0);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("app: " + app.getClass().getName() + ", service at " + server.getUrl());

		// Released only when the observer sees type 1793; any other notification is just printed.
		final CountDownLatch tcpLogin = new CountDownLatch(1);
		QVClient.getInstance().registerObserver(new IObserver() {
			public void notify(int type, int operation, Object obj) {
				System.out.println("observer: " + type + " (" + operation + ", " + obj + ")");
				if (type == 1793)
					tcpLogin.countDown();
			}
		});

		MainListData.getInstance().getmUserInfoItem().setServerURL(server.getUrl());
		// Both callbacks count down, so the wait ends on success or on failure; await returns
		// false after 10 seconds without either, and that result is not checked.
		final CountDownLatch login = new CountDownLatch(1);
		QwayPhone.loginSdk("app1", "member1", "key1", new QwayClientListener() {
			public void onConnectionSuccessful() {
				System.out.println("loginSdk: onConnectionSuccessful");
				login.countDown();
			}

			public void onConnectionFailed(String msg) {
				System.out.println("loginSdk: onConnectionFailed " + msg);
				login.countDown();
			}
		});
		login.await(10, TimeUnit.SECONDS);
		UserInfoItem user = MainListData.getInstance().getmUserInfoItem();
		System.out.println("SIP " + user.getmFaceTimeNo() + "@" + user.getmSipServer() + ", TCP server " + user.getTcpserver());

		QwayPhone.startPhoneService(app, Activity.class);
		// Robolectric only records startService, so the test takes the recorded intent and builds
		// the service itself; create() runs its onCreate.
		ServiceController<LinphoneService> phone = Robolectric.buildService(LinphoneService.class,
				shadowOf(app).getNextStartedService()).create();
		System.out.println("phone service ready: " + LinphoneService.isReady());

		// Tcpserver is "host:port", so tcp[0] is the host and tcp[1] the port; a value without a
		// colon makes tcp[1] throw ArrayIndexOutOfBoundsException.
		String[] tcp = user.getTcpserver().split(":");
		QVSClient.getQVSClientInstance().userLogins(tcp[0], Integer.parseInt(tcp[1]));
		tcpLogin.await(10, TimeUnit.SECONDS);

		QwayCall.loginServerSip();
		System.out.println("SIP registered: " + QwayPhone.getServerStatus());
		QwayPhone.reginteredCallListerner(app, new QwayCallListener() {
			public void onCallOut() { System.out.println("call: onCallOut"); }
			public void onCallAlerting() { System.out.println("call: onCallAlerting"); }
			public void onNoAnswer() { System.out.println("call: onNoAnswer"); }
			public void onBusy() { System.out.println("call: onBusy"); }
			public void onRefuseAnswer() { System.out.println("call: onRefuseAnswer"); }
			public void onCallEnd() { System.out.println("call: onCallEnd"); }
			public void onHub() { System.out.println("call: onHub"); }
			public void onMakeCall() { System.out.println("call: onMakeCall"); }
		});

		QwayCall.sendCall("1002");
		System.out.println("calling " + LinphoneManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());
		LinphoneManager.getLc().farEndRing();
		LinphoneManager.getLc().farEndAnswer();
		QwayCall.hangUp();

		QwayPhone.disconnect(app);
		// Robolectric also records stopService; the service is destroyed through its controller,
		// which runs onDestroy, only when disconnect asked for a stop.
		if (shadowOf(app).getNextStoppedService() != null)
			phone.destroy();
		System.out.println("disconnected: registered " + QwayPhone.getServerStatus() + ", phone service ready " + LinphoneService.isReady());
		QVSClient.getQVSClientInstance().logout();
		server.stop();
	}
}
