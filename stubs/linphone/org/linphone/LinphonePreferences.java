// Stand-in for Linphone's preferences: a plain singleton whose AccountBuilder saves an account
// into the LinphoneCore stand-in, so the SDK's code can run; no SIP or audio.
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphonePreferences {
	private static final LinphonePreferences instance = new LinphonePreferences();

	public static LinphonePreferences instance() { return instance; }

	/** No network here: not kept. */
	public void setStunServer(String stun) { }

	/** No network here: not kept. */
	public void setIceEnabled(boolean enabled) { }

	/** No push here: always null. */
	public String getPushNotificationRegistrationID() { return null; }

	/**
	 * Keeps user name, password, domain, realm and expires; the other settings are accepted and
	 * dropped.
	 */
	public static class AccountBuilder {
		private final LinphoneCore lc;
		private String username, password, domain, realm, expires;

		public AccountBuilder(LinphoneCore lc) { this.lc = lc; }

		public AccountBuilder setUsername(String username) {
			this.username = username;
			return this;
		}

		public AccountBuilder setPassword(String password) {
			this.password = password;
			return this;
		}

		public AccountBuilder setDomain(String domain) {
			this.domain = domain;
			return this;
		}

		public AccountBuilder setRealm(String realm) {
			this.realm = realm;
			return this;
		}

		public AccountBuilder setExpires(String expires) {
			this.expires = expires;
			return this;
		}

		public AccountBuilder setProxy(String proxy) { return this; }
		public AccountBuilder setTransport(LinphoneAddress.TransportType transport) { return this; }
		public AccountBuilder setOutboundProxyEnabled(boolean enabled) { return this; }
		public AccountBuilder setAvpfEnabled(boolean enabled) { return this; }
		public AccountBuilder setAvpfRRInterval(int seconds) { return this; }
		public AccountBuilder setQualityReportingCollector(String collector) { return this; }
		public AccountBuilder setQualityReportingEnabled(boolean enabled) { return this; }
		public AccountBuilder setQualityReportingInterval(int seconds) { return this; }

		/**
		 * Registers "sip:user@domain", or unregisters it when expires is "0".
		 * @throws LinphoneCoreException when the user name or domain is empty
		 */
		public void saveNewAccount() throws LinphoneCoreException {
			if (username == null || username.isEmpty() || domain == null || domain.isEmpty())
				throw new LinphoneCoreException("user name and domain are needed");
			if ("0".equals(expires))
				lc.unregister("sip:" + username + "@" + domain);
			else
				lc.register(username, password, realm, domain);
		}
	}
}
