/*
 * Same char-coded event handler signature as QVInterface, declared as a separate type.
 */
package com.dorlenor.im.event;

public interface QVMsgInterface {
	public abstract void HandleUSMgrEvent(char event,Object notify);
}
