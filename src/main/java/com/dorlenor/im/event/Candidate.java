package com.dorlenor.im.event;

public class Candidate {
	public final static int HOST = 0;
	public final static int NAT = 1;
	public final static int RELAY = 2;

	public int type;
	public Address addr;

	public Candidate(int type, Address addr) {
		this.type = type;
		this.addr = addr;
	}

	public String toString() {
		return "Candidate [type=" + type + ",audio rtp addr=" + addr + "]";
	}

	public static void main(String[] args) {
	}

	/**
	 * Only a leading '1' sets NAT. Other values leave type unchanged, and an
	 * empty string throws.
	 */
	public void resetType(String test) {
		int firstNum = test.charAt(0) - '0';
		if (firstNum == 1) {
			type = Candidate.NAT;
		}
	}
}
