package com.dorlenor.im.event;

import java.net.HttpURLConnection;

/**
 * Supplies the POST body and receives the outcome of one HTTP request.
 */
public interface HttpInterface {
	public abstract byte[] getPostData();

	public abstract void httpResponse(int status, String addr,
			HttpURLConnection conn,
			byte[] content, String error, boolean redirect,
			boolean timeout, int serverType);
}
