/*
 * Implementers supply an HTTP request body and receive the response status, content and completion
 * flags.
 */
package com.dorlenor.im.event;

import java.net.HttpURLConnection;

public interface HttpInterface {
	public abstract byte[] getPostData();

	public abstract void httpResponse(int status, String errorDesc,
			HttpURLConnection conn,
			byte[] content, String encoding, boolean redirect,
			boolean finished, int id);
}
