/*
 * Lazily creates and returns one shared instance; the class has no other members.
 */
package com.dorlenor.util;

public class QwayPhoneTCP {

	public static QwayPhoneTCP qwayPhoneTCP;

	public synchronized static QwayPhoneTCP getInstance() {
		if (qwayPhoneTCP == null) {
			qwayPhoneTCP = new QwayPhoneTCP();
		}
		return qwayPhoneTCP;
	}

}
