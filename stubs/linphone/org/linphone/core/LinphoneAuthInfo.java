// Stand-in for Linphone's credentials: a plain holder kept by the LinphoneCore stand-in under its
// identity; no SIP or audio.
package org.linphone.core;

public class LinphoneAuthInfo {
	final String username, password, realm, domain;

	LinphoneAuthInfo(String username, String password, String realm, String domain) {
		this.username = username;
		this.password = password;
		this.realm = realm;
		this.domain = domain;
	}
}
