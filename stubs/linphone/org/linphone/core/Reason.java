// Stand-in for Linphone's failure reasons: a plain enum of the reasons the SDK checks; no SIP or
// audio.
package org.linphone.core;

public enum Reason {
	BadCredentials, Unauthorized, IOError
}
