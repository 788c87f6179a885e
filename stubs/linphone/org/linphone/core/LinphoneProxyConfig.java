// Stand-in for Linphone's proxy config: a plain account record with a registered flag, so the
// SDK's code can run; no SIP or audio.
package org.linphone.core;

public class LinphoneProxyConfig {
	private final String identity, realm, domain;
	boolean registered;

	LinphoneProxyConfig(String identity, String realm, String domain) {
		this.identity = identity;
		this.realm = realm;
		this.domain = domain;
	}

	public String getIdentity() { return identity; }
	public String getRealm() { return realm; }
	public String getDomain() { return domain; }

	public boolean isRegistered() { return registered; }

	/** Registration never fails here: always null. */
	public Reason getError() { return null; }
}
