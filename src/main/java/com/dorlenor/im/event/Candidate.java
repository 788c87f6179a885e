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
		return new StringBuilder("Candidate [type=").append(type).append(",audio rtp addr=")
				.append(addr).append("]").toString();
	}

	public static void main(String[] args) {
	}

	/**
	 * Only a leading '1' (code 48 is '0') sets NAT. Other values leave type unchanged, and an
	 * empty string throws.
	 */
	public void resetType(String test) {
		char i = test.charAt(0);
		int j=i;
		int firstNum = j - 48;
		if (firstNum == 1) {
			type = Candidate.NAT;
		}
	}
}
