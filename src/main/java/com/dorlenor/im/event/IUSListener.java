/*
 * Callback that receives QVEvent notifications through ckEvent.
 */
package com.dorlenor.im.event;

public interface IUSListener {
	public abstract void ckEvent(QVEvent event);
}
