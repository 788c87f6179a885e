// Stand-in for Linphone's call: a plain record of the far end, the state and the DTMF digits sent,
// so the SDK's code can run; no SIP or audio.
package org.linphone.core;

public class LinphoneCall {
	public enum State {
		IncomingReceived, OutgoingInit, OutgoingRinging, Connected, StreamsRunning, Error, CallEnd
	}

	private final LinphoneAddress remote;
	volatile State state;
	final StringBuffer dtmf = new StringBuffer();

	LinphoneCall(LinphoneAddress remote) { this.remote = remote; }
	public State getState() { return state; }
	public LinphoneAddress getRemoteAddress() { return remote; }

	/** The digits sent on this call so far, as the far end got them. */
	public String getReceivedDtmf() { return dtmf.toString(); }
}
