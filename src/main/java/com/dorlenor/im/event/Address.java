/*
 * Holds a network endpoint: an IPv4 address packed into one int plus a port, or a host name in
 * addrStr when type is TYPE_DOMAIN. setaddr packs dotted text and getAddress unpacks it. getBytes
 * and setAddr(byte[]) convert to and from six big-endian bytes, four for the address and two for
 * the port. Equality, hashing and checkSameRegion look only at addr and port.
 */
package com.dorlenor.im.event;

import java.util.StringTokenizer;

public class Address {
	public int addr;
	
	/**
	 * Hashing and equals use addr and port only; type and addrStr play no part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + addr;
		result = prime * result + port;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Address other = (Address) obj;
		if (addr != other.addr)
			return false;
		if (port != other.port)
			return false;
		return true;
	}

	protected int port;
	
	public int getPort() {
		return port;
	}
	
	public final static int TYPE_IP=0;
	public final static int TYPE_DOMAIN=1;
	public int type=TYPE_IP;
	public String addrStr;

	public Address() {
	}

	public Address(int h, int p) {
		addr = h;
		port = p;
	}

	public Address(String h, int p) {
		setaddr(h);
		port = p;
	}
	
	/**
	 * With TYPE_DOMAIN the name is kept as text and addr stays zero, so isEmpty reports true.
	 */
	public Address(String h,int p,int type){
		this.type=type;
		if(type==TYPE_DOMAIN){
			addrStr=h;
		}else{
			setaddr(h);
		}
		port=p;
	}

	
	/**
	 * Copies addr and port only; type stays TYPE_IP and addrStr stays null.
	 */
	public Address(Address a){
		addr=a.addr;
		port=a.port;
	}
	
	public void setaddr(String addr) {
		StringTokenizer token = new StringTokenizer(addr, ".");
		String a = null;
		int[] p = new int[4];
		int i = 0;
		while (token.hasMoreTokens()) {
			a = token.nextToken();
			p[i] = Integer.parseInt(a);
			i++;
		}
		this.addr = (p[0] << 24) | (p[1] << 16) | p[2] << 8 | p[3];
	}

	public String getAddress() {
		if(type==TYPE_IP){
			return ((addr >> 24) & 0xff) + "." + ((addr >> 16) & 0xff) + "."
					+ ((addr >> 8) & 0xff) + "." + (addr & 0xff);
		}else{
			return this.addrStr;
		}
	}

	public void setPort(String value) {
		port = Integer.parseInt(value);
	}

	public byte[] getBytes() {
		byte[] b = new byte[6];
		b[0] = (byte) (addr >> 24);
		b[1] = (byte) ((addr >> 16) & 0xff);
		b[2] = (byte) ((addr >> 8) & 0xff);
		b[3] = (byte) (addr & 0xff);
		b[4] = (byte) ((port >> 8) & 0xff);
		b[5] = (byte) (port & 0xff);
		return b;
	}
	
	public byte[] getPortBytes(){
		byte[] b=new byte[2];
		b[0] = (byte) ((port >> 8) & 0xff);
		b[1] = (byte) (port & 0xff);
		return b;
	}

	/**
	 * Reverses getBytes. The masks keep sign-extended bytes out of higher bits: byte 0xA8 reads as
	 * -88, and without 0xff0000 it would fill the top byte.
	 */
	public void setAddr(byte[] p) {
		addr = (p[0] << 24) | (p[1] << 16 & 0xff0000) | (p[2] << 8 & 0xff00)
				| (p[3] & 0xff);
		port = ((p[4] & 0xff) << 8) | (p[5] & 0xff);
	}
	
	public void setPort(byte[] p){
		port=((p[0] & 0xff) << 8) | (p[1] & 0xff);
	}

	public void setPort(int p) {
		addPort(p);
	}

	public void addPort(int value){
		port=value;
	}
	
	public void setAddressAndPort(Address a) {
		this.port=a.port;
		this.addr=a.addr;
	}
	
	public String toString(){
		return "Address [addr=" + getAddress() + ", port=" + port + "]";
	}
	
	public int getPortSize(){
		return 1;
	}
	
	public boolean checkSameRegion(Address addr){
		if((byte)((this.addr>>24))==(byte)((addr.addr>>24))){
			if((byte)((this.addr>>16)&0xff)==(byte)((addr.addr>>16)&0xff)){
				if((byte)((this.addr>>8)&0xff)==(byte)((addr.addr>>8)&0xff)){
					return true;
				}
			}
		}
		return false;
	}
	
	public static void main(String[] args){
		Address a=new Address("192.168.1.1",9007);
		Address b=new Address("192.168.1.245",9007);
	}

	public boolean isEmpty() {
		if(addr==0){
			return true;
		}
		return false;
	}
	
	public boolean isAddrAndPortEquals(Address from){
		if(this.addr==from.addr&&this.port==from.port){
			return true;
		}else{
			return false;
		}
	}
}
