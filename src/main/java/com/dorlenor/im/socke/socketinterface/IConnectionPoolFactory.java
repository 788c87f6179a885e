/*
 * Makes a connection pool; the client's factory is a PortGateFactory.
 */
package com.dorlenor.im.socke.socketinterface;

public interface IConnectionPoolFactory {
	public abstract IConnectionPool newPool();
}
