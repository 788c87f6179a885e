/*
 * Broadcasts a type, operation and payload, the same shape IObserver.notify takes.
 */
package com.dorlenor.im.event;

public interface QVListener {
	public abstract void notifyObservers(int type,int operation,Object obj);
}
