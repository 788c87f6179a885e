package qway.logininterface;

/**
 * Progress of a call, handed in through QwayPhone.reginteredCallListerner.
 */
public interface QwayCallListener {
	public abstract void onCallOut();

	public abstract void onCallAlerting();

	public abstract void onNoAnswer();

	public abstract void onBusy();

	public abstract void onRefuseAnswer();

	public abstract void onCallEnd();

	public abstract void onHub();

	public abstract void onMakeCall();
}
