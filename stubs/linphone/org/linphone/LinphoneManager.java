// Stand-in for Linphone's manager: a plain holder of one LinphoneCore stand-in, made and ended by
// LinphoneService, so the SDK's code can run; no SIP or audio.
package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

public class LinphoneManager {
	private static volatile LinphoneManager instance;
	private final LinphoneCore lc = new LinphoneCore();
	/** Presence status; nothing is published. */
	private String status = "offline";

	static void create() { instance = new LinphoneManager(); }
	static void destroy() { instance = null; }
	public static boolean isInstanciated() { return instance != null; }

	/** Null while the service is not running. */
	public static LinphoneManager getInstance() { return instance; }

	/** Throws NullPointerException while the service is not running. */
	public static LinphoneCore getLc() { return instance.lc; }

	public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		LinphoneManager m = instance;
		return m == null ? null : m.lc;
	}

	public void changeStatusToOnThePhone() { status = "on the phone"; }
	public void changeStatusToOnline() { status = "online"; }

	/**
	 * Calls "sip:" + to + "@" + the default proxy config's domain; nothing without a registered
	 * default proxy config. displayName is not used.
	 */
	public void newOutgoingCall(String to, String displayName) {
		LinphoneProxyConfig proxy = lc.getDefaultProxyConfig();
		if (proxy == null || !proxy.isRegistered())
			return;
		lc.invite("sip:" + to + "@" + proxy.getDomain());
	}

	public void routeAudioToSpeaker() { lc.enableSpeaker(true); }
	public void routeAudioToReceiver() { lc.enableSpeaker(false); }
	public void acceptCall(LinphoneCall call) { lc.acceptCall(call); }
}
