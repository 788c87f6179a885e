// Stand-in for Linphone's listener base: a plain class of no-op callbacks that the SDK overrides;
// no SIP or audio.
package org.linphone.core;

public class LinphoneCoreListenerBase {
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) { }

	public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String message) { }

	/** Never called here: there is no encryption. */
	public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) { }
}
