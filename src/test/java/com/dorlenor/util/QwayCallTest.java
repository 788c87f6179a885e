/*
 * Exercises QwayPhone, QwayCall and QVClient's SIP callbacks under Robolectric: LinphoneService is
 * built as Android would, SIP settings are stored through QwayData, and results are read from two
 * recorders, codes for observer event types and calls for the QwayCallListener methods invoked.
 * Most tests call up(), then loginServerSip to register before placing calls, and drive the remote
 * side with LinphoneCore's farEnd methods. Teardown unregisters, cancels SIP login, destroys the
 * service, resets QVSound.mQvSound and restores the stored SIP number, password, server and
 * activity captured when the test object was made.
 */
package com.dorlenor.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;

import com.dorlenor.R;
import com.dorlenor.application.QVGlobalAp;
import com.dorlenor.im.QVClient;
import com.dorlenor.im.event.IObserver;
import com.dorlenor.ui.database.MainListData;
import com.dorlenor.ui.dataitem.UserInfoItem;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import qway.logininterface.QwayCallListener;

@RunWith(RobolectricTestRunner.class)
public class QwayCallTest {
	final Application app = RuntimeEnvironment.getApplication();
	final QVClient c = QVClient.getInstance();
	final UserInfoItem u = MainListData.getInstance().getmUserInfoItem();
	final String[] was = {u.getmFaceTimeNo(), u.getmSipPsd(), u.getmSipServer()};
	final Class<? extends Activity> act = u.getActivity();
	final List<Integer> codes = new ArrayList<>();
	final IObserver obs = (t, o, d) -> codes.add(t);
	final List<String> calls = new ArrayList<>();
	/**
	 * A dynamic proxy implements every listener method by recording its name, so calls gives the
	 * callback order without a hand-written listener.
	 */
	final QwayCallListener l = (QwayCallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {QwayCallListener.class}, (p, m, a) -> calls.add(m.getName()));
	ServiceController<LinphoneService> svc;

	@Before
	public void setUp() {
		c.registerObserver(obs);
	}

	@After
	public void tearDown() {
		c.unRegisterObserver(obs);
		c.releseTelListen();
		// Each step is needed only for what a test set up: svc is null when a test never built the
		// service.
		QVGlobalAp.getInstance().cancelSipLogin();
		if (svc != null)
			svc.destroy();
		QVSound.mQvSound = null;
		QwayData.preservation(was[0], was[1], was[2]);
		u.setActivity(act);
	}

	/** Starts the service as Android would, stores 1001@sip.test and registers the call listener. */
	private LinphoneCore up() {
		// Only create() is run; after it LinphoneManager.getLc() returns the core that up() hands
		// back.
		svc = Robolectric.buildService(LinphoneService.class).create();
		QwayData.preservation("1001", "pw", "sip.test");
		QwayPhone.reginteredCallListerner(app, l);
		return LinphoneManager.getLc();
	}

	/** Whether QVSound's pool played that resource. */
	private boolean played(int res) throws Exception {
		Field f = QVSound.class.getDeclaredField("sp");
		f.setAccessible(true);
		// Reads the private SoundPool by reflection and asks Robolectric's shadow whether that
		// resource id was played.
		return shadowOf((SoundPool) f.get(QVSound.getInstance())).wasResourcePlayed(res);
	}

	/** The activity class is kept and Android is asked to start LinphoneService. */
	@Test
	public void startPhoneServiceKeepsTheActivityAndStartsTheService() {
		QwayPhone.startPhoneService(app, Activity.class);
		assertSame(Activity.class, u.getActivity());
		// getNextStartedService returns the intent Android was asked to start; only its component
		// class is compared.
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Nothing before the service is up, then one registration (257), not repeated. */
	@Test
	public void loginServerSipRegistersOnceTheServiceIsUp() {
		// The SIP settings are stored first, so on the first call the only thing missing is the
		// running service.
		QwayData.preservation("1001", "pw", "sip.test");
		QwayCall.loginServerSip();
		assertFalse(QwayPhone.getServerStatus());
		svc = Robolectric.buildService(LinphoneService.class).create();
		QwayCall.loginServerSip();
		QwayCall.loginServerSip();
		assertEquals(asList(257), codes);
		assertTrue(QwayPhone.getServerStatus());
		assertEquals("sip:1001@sip.test", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
	}

	/** accountCreated: no number or no server -> 258 and false; a failed save can be retried. */
	@Test
	public void failedSipLoginReports258AndCanBeRetried() {
		svc = Robolectric.buildService(LinphoneService.class).create();
		// Each failing call blanks exactly one field, number then server, so each 258 is tied to
		// that field; the third call uses good values again.
		QwayData.preservation("", "pw", "sip.test");
		QwayCall.loginServerSip();
		QwayData.preservation("1001", "pw", "");
		QwayCall.loginServerSip();
		assertFalse(QwayPhone.getServerStatus());
		QwayData.preservation("1001", "pw", "sip.test");
		QwayCall.loginServerSip();
		assertEquals(asList(258, 258, 257), codes);
		assertTrue(QwayPhone.getServerStatus());
	}

	/** onRegistrationStateChanged: OK only while registered, failed or cleared only while not. */
	@Test
	public void registrationStatesReachObserversOnlyWhenTheyHold() {
		up();
		// After up() alone nothing is registered, so Ok is dropped and Failed becomes 258;
		// loginServerSip then registers, its own event is cleared, and of the three states only Ok
		// gets through as 257.
		c.onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationOk);
		c.onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationFailed);
		assertEquals(asList(258), codes);
		QwayCall.loginServerSip();
		codes.clear();
		c.onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationOk);
		c.onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationFailed);
		c.onRegistrationStateChanged(LinphoneCore.RegistrationState.RegistrationCleared);
		assertEquals(asList(257), codes);
	}

	/** Each way a call goes reaches its callback; ringing plays the callout sound. */
	@Test
	public void callListenerHearsEachWayACallGoes() throws Exception {
		LinphoneCore lc = up();
		QwayCall.loginServerSip();
		assertEquals(asList(257, 257), codes);
		QwayCall.sendCall("2002");
		// farEndRing yields onCallAlerting and plays the callout sound through QVSound's pool.
		lc.farEndRing();
		assertTrue(played(R.raw.callout));
		lc.farEndAnswer();
		lc.farEndHangUp();
		QwayCall.sendCall("2002");
		lc.farEndBusy();
		QwayCall.sendCall("2002");
		lc.farEndDecline();
		QwayCall.sendCall("2002");
		lc.farEndNoAnswer();
		assertEquals(asList("onCallOut", "onCallAlerting", "onMakeCall", "onCallEnd", "onCallOut", "onBusy",
				"onCallOut", "onRefuseAnswer", "onCallOut", "onNoAnswer"), calls);
	}

	/** onCallStateChanged: of the words a message holds, the first in the checked order wins. */
	@Test
	public void callStateWordsAreCheckedInOrder() {
		QVSound.getInstance().playSound(app);
		String[] w = {"outgoing call", "Remote ringing", "NO_ANSWER", "USER_BUSY", "declined", "ended",
				"terminated", "Streams running", "Incoming call"};
		// Messages grow from the end of w: the first holds only "Incoming call" and fires no
		// callback, the next is "Streams running Incoming call" and fires onMakeCall, and so on,
		// so each new word shows that it wins over every word after it.
		String m = "";
		for (int i = w.length - 1; i >= 0; i--)
			c.onCallStateChanged(null, null, m = w[i] + " " + m, l);
		assertEquals(asList("onMakeCall", "onHub", "onCallEnd", "onRefuseAnswer", "onBusy", "onNoAnswer",
				"onCallAlerting", "onCallOut"), calls);
	}

	/** sendCall calls sip:number@sipserver; nothing while not registered. */
	@Test
	public void sendCallCallsTheNumberAtTheSipServer() {
		LinphoneCore lc = up();
		// Before registration sendCall places no call and fires no callback.
		QwayCall.sendCall("2002");
		assertNull(lc.getCurrentCall());
		QwayCall.loginServerSip();
		QwayCall.sendCall("2002");
		// The remote URI is built from the dialled number and the stored SIP server.
		assertEquals("sip:2002@sip.test", lc.getCurrentCall().getRemoteAddress().asStringUriOnly());
		assertEquals(asList("onCallOut"), calls);
	}

	/** A call coming in plays the hold sound; AnswerPhone connects it. */
	@Test
	public void answerPhoneAcceptsTheCallComingIn() throws Exception {
		LinphoneCore lc = up();
		QwayCall.loginServerSip();
		// The incoming call plays the hold sound; after AnswerPhone it reaches StreamsRunning,
		// reported as onMakeCall alone since no call went out.
		lc.farEndCall("3003");
		assertTrue(played(R.raw.hold));
		QwayCall.AnswerPhone();
		assertEquals(LinphoneCall.State.StreamsRunning, lc.getCurrentCall().getState());
		assertEquals(asList("onMakeCall"), calls);
	}

	/** hangUp ends the current call (onHub) and turns the speaker off. */
	@Test
	public void hangUpEndsTheCallAndTurnsTheSpeakerOff() {
		LinphoneCore lc = up();
		QwayCall.loginServerSip();
		QwayCall.sendCall("2002");
		lc.farEndAnswer();
		// The speaker is turned on first so the check shows that hangUp itself turns it off.
		QwayCall.soundReinforcement(true);
		QwayCall.hangUp();
		assertNull(lc.getCurrentCall());
		assertFalse(lc.isSpeakerEnabled());
		assertEquals(asList("onCallOut", "onMakeCall", "onHub"), calls);
	}

	/** Speaker on and off, the first DTMF digit, mute on and off. */
	@Test
	public void inCallControlsReachTheCall() {
		LinphoneCore lc = up();
		QwayCall.loginServerSip();
		QwayCall.sendCall("2002");
		lc.farEndAnswer();
		QwayCall.soundReinforcement(true);
		assertTrue(lc.isSpeakerEnabled());
		QwayCall.soundReinforcement(false);
		assertFalse(lc.isSpeakerEnabled());
		// Only the first character of the string is sent as DTMF: "58" delivers "5".
		QwayCall.placeDtmf("58");
		assertEquals("5", lc.getCurrentCall().getReceivedDtmf());
		QwayCall.setMutePhone(app, true);
		assertTrue(lc.isMicMuted());
		QwayCall.setMutePhone(app, false);
		assertFalse(lc.isMicMuted());
	}

	/** Disconnect unregisters (258), ends the call and stops the service. */
	@Test
	public void disconnectUnregistersEndsTheCallAndStopsTheService() {
		up();
		QwayCall.loginServerSip();
		QwayCall.sendCall("2002");
		// Cleared so only the events caused by disconnect are checked.
		codes.clear();
		QwayPhone.disconnect(app);
		assertEquals(asList(258), codes);
		assertFalse(QwayPhone.getServerStatus());
		assertEquals(asList("onCallOut", "onHub"), calls);
		// getNextStoppedService shows Android was asked to stop LinphoneService.
		assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
