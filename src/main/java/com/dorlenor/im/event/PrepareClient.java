/*
 * Client lifecycle contract with init and uninit, readiness checks against a Candidate, and a
 * ReadyResponse success callback.
 */
package com.dorlenor.im.event;

public interface PrepareClient {
	public void init();
	public void uninit();
	//is ready to go ? 
	boolean isReadyToGo();
	
	void setReadyResponse(ReadyResponse rsp);
	
	interface ReadyResponse{
		void readySuccess();
	}
	
	public abstract boolean hasReceivedFromOtherSide();
	
	public abstract boolean readyToGo(Candidate candidate);
}
