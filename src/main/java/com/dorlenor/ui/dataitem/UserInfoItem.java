package com.dorlenor.ui.dataitem;

import android.app.Activity;

/**
 * The member's server URL, SIP account, login token, TCP server, app activity and call vibration
 * settings. A value that was never set is null.
 */
public class UserInfoItem {
	private String serverURL;
	private String mFaceTimeNo;
	private String mSipPsd;
	private String mSipServer;
	private String lointoken;
	private String tcpserver;
	private Class<? extends Activity> activity;
	private boolean callVibrator;
	private Long callVibratorTime;

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getmFaceTimeNo() {
		return mFaceTimeNo;
	}

	public void setmFaceTimeNo(String mFaceTimeNo) {
		this.mFaceTimeNo = mFaceTimeNo;
	}

	public String getmSipPsd() {
		return mSipPsd;
	}

	public void setmSipPsd(String mSipPsd) {
		this.mSipPsd = mSipPsd;
	}

	public String getmSipServer() {
		return mSipServer;
	}

	public void setmSipServer(String mSipServer) {
		this.mSipServer = mSipServer;
	}

	public String getLointoken() {
		return lointoken;
	}

	public void setLointoken(String lointoken) {
		this.lointoken = lointoken;
	}

	/**
	 * "host:port" of the TCP message server, as the service hands it out.
	 */
	public String getTcpserver() {
		return tcpserver;
	}

	public void setTcpserver(String tcpserver) {
		this.tcpserver = tcpserver;
	}

	public Class<? extends Activity> getActivity() {
		return activity;
	}

	public void setActivity(Class<? extends Activity> activity) {
		this.activity = activity;
	}

	public void setCallVibrator(boolean callVibrator) {
		this.callVibrator = callVibrator;
	}

	public Long getCallVibratorTime() {
		return callVibratorTime;
	}

	public void setCallVibratorTime(Long callVibratorTime) {
		this.callVibratorTime = callVibratorTime;
	}
}
