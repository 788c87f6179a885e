// Stand-in for Linphone's core: a plain, synchronous keeper of accounts, listeners, calls and
// their states, so the SDK's code can run; no SIP or audio. The farEnd... members let a run play
// the other party.
package org.linphone.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.LinphoneCall.State;

public class LinphoneCore {
	public enum RegistrationState {
		RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	private final List<LinphoneCoreListenerBase> listeners = new CopyOnWriteArrayList<LinphoneCoreListenerBase>();
	private final Map<String, LinphoneProxyConfig> proxies = new HashMap<String, LinphoneProxyConfig>();
	private final Map<String, LinphoneAuthInfo> authInfos = new HashMap<String, LinphoneAuthInfo>();
	private final List<LinphoneCall> calls = new CopyOnWriteArrayList<LinphoneCall>();
	private LinphoneProxyConfig defaultProxy;
	private boolean speaker, micMuted;

	public void addListener(LinphoneCoreListenerBase listener) { listeners.add(listener); }
	public void removeListener(LinphoneCoreListenerBase listener) { listeners.remove(listener); }

	/**
	 * Keeps the proxy config and auth info under "sip:user@domain", makes it the default and
	 * registers it at once.
	 */
	public void register(String username, String password, String realm, String domain) {
		String identity = "sip:" + username + "@" + domain;
		LinphoneProxyConfig proxy = new LinphoneProxyConfig(identity, realm, domain);
		proxies.put(identity, proxy);
		authInfos.put(identity, new LinphoneAuthInfo(username, password, realm, domain));
		defaultProxy = proxy;
		proxy.registered = true;
		for (LinphoneCoreListenerBase l : listeners)
			l.registrationState(this, proxy, RegistrationState.RegistrationOk, "Registration successful");
	}

	/** Nothing for an identity never saved. */
	public void unregister(String identity) {
		LinphoneProxyConfig proxy = proxies.get(identity);
		if (proxy == null)
			return;
		proxy.registered = false;
		if (defaultProxy == proxy)
			defaultProxy = null;
		for (LinphoneCoreListenerBase l : listeners)
			l.registrationState(this, proxy, RegistrationState.RegistrationCleared, "Unregistration done");
	}

	public LinphoneProxyConfig getDefaultProxyConfig() { return defaultProxy; }

	/** Found by identity; realm and domain are not compared. */
	public LinphoneAuthInfo findAuthInfo(String identity, String realm, String domain) {
		return authInfos.get(identity);
	}
	public void removeAuthInfo(LinphoneAuthInfo info) { authInfos.values().remove(info); }

	/** Starts an outgoing call to uri. */
	public LinphoneCall invite(String uri) {
		LinphoneCall call = new LinphoneCall(new LinphoneAddress(uri));
		calls.add(call);
		setState(call, State.OutgoingInit, "Starting outgoing call");
		return call;
	}

	/** Connects a call coming in; nothing for any other call. */
	public void acceptCall(LinphoneCall call) {
		if (call != null && call.state == State.IncomingReceived)
			connect(call);
	}

	/** The latest call not yet ended, else null. */
	public LinphoneCall getCurrentCall() {
		int n = calls.size();
		return n == 0 ? null : calls.get(n - 1);
	}

	public void terminateCall(LinphoneCall call) {
		if (calls.contains(call))
			setState(call, State.CallEnd, "Call terminated");
	}

	public void terminateAllCalls() {
		for (LinphoneCall call : calls)
			terminateCall(call);
	}

	/** No conferences here: always false. */
	public boolean isInConference() { return false; }
	public void terminateConference() { }
	public void enableSpeaker(boolean on) { speaker = on; }
	public boolean isSpeakerEnabled() { return speaker; }
	public void muteMic(boolean muted) { micMuted = muted; }
	public boolean isMicMuted() { return micMuted; }

	/** Adds the digit to the current call's received digits. */
	public void sendDtmf(char digit) {
		LinphoneCall call = getCurrentCall();
		if (call != null)
			call.dtmf.append(digit);
	}

	/** No tone plays here. */
	public void stopDtmf() { }

	/** The far end of the current call rings. */
	public void farEndRing() { farEnd(State.OutgoingRinging, "Remote ringing"); }

	/** The far end answers the current call. */
	public void farEndAnswer() {
		LinphoneCall call = getCurrentCall();
		if (call != null)
			connect(call);
	}

	public void farEndBusy() { farEnd(State.Error, "Call failed: USER_BUSY"); }
	public void farEndDecline() { farEnd(State.Error, "Call declined."); }
	public void farEndNoAnswer() { farEnd(State.Error, "Call failed: NO_ANSWER"); }
	public void farEndHangUp() { farEnd(State.CallEnd, "Call ended"); }

	/**
	 * A call comes in from "sip:" + fromNumber + "@" + the default proxy config's domain; nothing
	 * without a default proxy config.
	 */
	public void farEndCall(String fromNumber) {
		if (defaultProxy == null)
			return;
		LinphoneCall call = new LinphoneCall(new LinphoneAddress("sip:" + fromNumber + "@" + defaultProxy.getDomain()));
		calls.add(call);
		setState(call, State.IncomingReceived, "Incoming call");
	}

	private void farEnd(State state, String message) {
		LinphoneCall call = getCurrentCall();
		if (call != null)
			setState(call, state, message);
	}

	private void connect(LinphoneCall call) {
		setState(call, State.Connected, "Connected");
		setState(call, State.StreamsRunning, "Streams running");
	}

	/** An ended call (Error or CallEnd) is removed before the listeners hear of it. */
	private void setState(LinphoneCall call, State state, String message) {
		call.state = state;
		if (state == State.Error || state == State.CallEnd)
			calls.remove(call);
		for (LinphoneCoreListenerBase l : listeners)
			l.callState(this, call, state, message);
	}
}
