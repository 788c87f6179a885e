package com.dorlenor.im.socket.event;

import com.dorlenor.im.event.QVSClient;

/**
 * Scheduled after a login: sends the next keep-alive.
 */
public class KeepAliveTrigger implements Runnable {
	private QVSClient client;

	public KeepAliveTrigger(QVSClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.keepAlive();
	}
}
