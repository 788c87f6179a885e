/*
 * Receives a notification as a type code, an operation code and a payload.
 */
package com.dorlenor.im.event;

public interface IObserver {
	public abstract void notify(int type,int operation,Object obj);
}
