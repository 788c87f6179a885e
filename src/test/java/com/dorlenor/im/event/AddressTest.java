/*
 * Unit tests for Address parsing, formatting, byte round trips, equality, hashing and region
 * checks, plus Candidate's type reset; each test builds its own values and shares no state.
 */
package com.dorlenor.im.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AddressTest {

	@Test
	public void parsesFormatsAndRoundTripsBytes() {
		Address a = new Address("200.168.1.245", 9007);
		assertEquals("200.168.1.245", a.getAddress());
		assertEquals("Address [addr=200.168.1.245, port=9007]", a.toString());
		byte[] bytes = a.getBytes();
		// The four address octets come first, then the port big-endian: 9007 is 0x232F, so it is
		// stored as 0x23 then 0x2F.
		assertArrayEquals(new byte[] {(byte) 200, (byte) 168, 1, (byte) 245, 0x23, 0x2F}, bytes);
		Address b = new Address();
		b.setAddr(bytes);
		assertTrue(b.isAddrAndPortEquals(a));
		b.setPort(a.getPortBytes());
		assertEquals(9007, b.getPort());
		assertTrue(new Address().isEmpty());
		assertEquals("host.example", new Address("host.example", 80, Address.TYPE_DOMAIN).getAddress());
	}

	@Test
	public void equalityAndRegionLookAtAddressAndPortOnly() {
		Address a = new Address("10.0.0.1", 80);
		Address copy = new Address(a);
		// Only type differs from the original, so equals and hashCode must both ignore it.
		copy.type = Address.TYPE_DOMAIN;
		assertEquals(a, copy);
		assertEquals(a.hashCode(), copy.hashCode());
		assertNotEquals(a, new Address("10.0.0.1", 81));
		// A different last octet still matches and a different third octet does not, whatever the
		// ports.
		assertTrue(a.checkSameRegion(new Address("10.0.0.254", 1)));
		assertFalse(a.checkSameRegion(new Address("10.0.1.1", 80)));
	}

	@Test
	public void candidateBecomesNatOnlyForALeadingOne() {
		Candidate c = new Candidate(Candidate.HOST, new Address("10.0.0.1", 80));
		// "2" keeps HOST and "1x" turns it to NAT, so only the first character is weighed.
		c.resetType("2");
		assertEquals(Candidate.HOST, c.type);
		c.resetType("1x");
		assertEquals(Candidate.NAT, c.type);
	}
}
