/*
 * Supplies a new reply-tracking policy; TCPPort asks for one per connection.
 */
package com.dorlenor.im.socke.socketinterface;

public interface IConnectionPolicyFactory {
	public abstract IConnectionPolicy createPolicy();
}
