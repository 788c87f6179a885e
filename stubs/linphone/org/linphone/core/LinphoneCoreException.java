// Stand-in for Linphone's core exception: a plain checked exception, so the SDK's code can run;
// no SIP or audio.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) { super(message); }
}
