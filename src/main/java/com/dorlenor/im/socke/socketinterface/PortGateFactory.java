/*
 * Each call returns a new, empty PortGate that is not yet started.
 */
package com.dorlenor.im.socke.socketinterface;

public class PortGateFactory implements IConnectionPoolFactory {

	@Override
	public IConnectionPool newPool() {
		return new PortGate();
	}
}
