package com.dorlenor.im.socket.packet;

/**
 * A packet the client sends. One that needs an ack is awaited for TIMEOUT ms after each send,
 * and may be sent again while sendCount is above 0.
 */
public abstract class OutPacket extends Packet {
	public static final int TIMEOUT = 10000;

	private byte family;
	private boolean ack;
	/**
	 * Sends left, the first one included.
	 */
	protected int sendCount = 3;
	private long timeout;

	protected OutPacket() {
		this((byte) 1, 0, false, true, null);
	}

	/**
	 * len, encrypt and errDescri are not used by the JSON wire format.
	 */
	protected OutPacket(byte family, int len, boolean encrypt, boolean ack, String errDescri) {
		this.family = family;
		this.ack = ack;
	}

	protected abstract int getLength(int contentLength);

	public int getFamily() {
		return family;
	}

	public boolean needAck() {
		return ack;
	}

	public boolean needResend() {
		return sendCount > 0;
	}

	/**
	 * Time in ms (System.currentTimeMillis) by which the reply to the last send is due.
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Called by the connection as the packet goes out.
	 */
	public void sent() {
		sendCount--;
		timeout = System.currentTimeMillis() + TIMEOUT;
	}
}
