// Stand-in for Linphone's core factory: a plain singleton that checks and makes addresses, so the
// SDK's code can run; no SIP or audio.
package org.linphone.core;

public class LinphoneCoreFactory {
	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() { return instance; }

	/** @throws LinphoneCoreException when the text is not sip:user@domain */
	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
		if (address == null || !address.matches("sip:[^@\\s]+@[^@\\s]+"))
			throw new LinphoneCoreException("not a sip:user@domain address: " + address);
		return new LinphoneAddress(address);
	}
}
