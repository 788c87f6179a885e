/*
 * Holds a platform and a login token; getStringObject renders only the token, as the text
 * logintoken=<token>, with a null token giving logintoken=null.
 */
package com.dorlenor.im.http.out;

public class QVKeepAlivePacket {
  private String platform;

  private String logintoken;

public String getPlatform() {
	return platform;
}

public void setPlatform(String platform) {
	this.platform = platform;
}
public String getLogintoken() {
	return logintoken;
}

public void setLogintoken(String logintoken) {
	this.logintoken = logintoken;
}

  public String getStringObject() {
		return "logintoken=" + logintoken;
	}
}
