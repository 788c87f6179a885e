// Stand-in for Linphone's address: a plain "sip:user@domain" holder, so the SDK's code can run;
// no SIP or audio.
package org.linphone.core;

public class LinphoneAddress {
	public enum TransportType {
		LinphoneTransportTls
	}

	private final String uri;

	LinphoneAddress(String uri) { this.uri = uri; }
	public String asStringUriOnly() { return uri; }
}
