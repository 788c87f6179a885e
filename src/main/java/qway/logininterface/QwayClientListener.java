package qway.logininterface;

/**
 * Outcome of QwayPhone.loginSdk, called on the login thread.
 */
public interface QwayClientListener {
	public abstract void onConnectionSuccessful();

	public abstract void onConnectionFailed(String msg);
}
