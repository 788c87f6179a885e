/*
 * Handler for events identified by a char code with an accompanying object.
 */
package com.dorlenor.im.event;

public interface QVInterface {
	public abstract void HandleUSMgrEvent(char event,Object notify);
}
