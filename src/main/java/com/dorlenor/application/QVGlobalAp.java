/*
 * Holds process-wide SIP state: the application, the IM client, the shared MainListData, and a
 * flag recording whether a SIP account is registered. init must run first, because the other
 * methods read mApp, mClient and mMainlist without null checks. startKeepAlive takes the
 * credentials from MainListData and registers through saveCreatedAccountEx, which builds a
 * Linphone account, saves it and reports the result to the client. cancelSipLogin and
 * cancelsaveCreatedAccount rebuild the same account with a zero expiry, and releaseLinphone ends
 * calls and stops the service.
 */
package com.dorlenor.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorlenor.im.QVClient;
import com.dorlenor.ui.database.MainListData;
import com.dorlenor.util.MResource;
import com.dorlenor.util.QVSound;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;

public class QVGlobalAp {
	private static QVClient mClient;
	public static boolean mIsLogSucc = false;public static MainListData mMainlist;
	private static QVGlobalAp mInstance;
	private QVSound mMsgSound;
	private static Application mApp;
	/**
	 * True once saveNewAccount succeeds in saveCreatedAccountEx, which makes later register
	 * attempts return early; the cancel paths and a failed save reset it.
	 */
	private boolean accountCreated = false;

	/**
	 * Creates the singleton lazily but does not set mApp, mClient or mMainlist, so init is still
	 * required.
	 */
	public static QVGlobalAp getInstance() {
		if (mInstance == null)
			mInstance = new QVGlobalAp();
		return mInstance;
	}

	/**
	 * Each field is filled only while it is still null, so a repeated call replaces only the
	 * Application reference.
	 */
	public static void init(Application application) {
		mApp = application;
		if (mInstance == null)
			mInstance = new QVGlobalAp();
		if(mClient == null)
			mClient = QVClient.getInstance();
		if(mMainlist == null)
			mMainlist = MainListData.getInstance();
	}
	
	/**
	 * true selects the first server URL and false the second; MainListData is fetched here as
	 * well, so this works before init.
	 */
	public static void setDebug( boolean state)
	{if(mMainlist == null)
		mMainlist = MainListData.getInstance();
		if (state)
		{
			mMainlist.getmUserInfoItem().setServerURL("http://open.callhost.example/");
		}
		else
		{
			mMainlist.getmUserInfoItem().setServerURL("http://sandbox.callhost.example/");
		}
	}

	/**
	 * Does nothing when an account is already registered or LinphoneManager does not exist yet.
	 */
	public void startKeepAlive()
	{
		if(accountCreated){
			return;
		}
		if (!LinphoneManager.isInstanciated()){
			return;
		}
		saveCreatedAccountEx(String.valueOf(mMainlist.getmUserInfoItem().getmFaceTimeNo()), mMainlist.getmUserInfoItem().getmSipPsd(), mMainlist.getmUserInfoItem().getmSipServer());
		// Runs after registration, so this on-the-phone status replaces the online status that a
		// successful saveCreatedAccountEx has just set.
		LinphoneManager.getInstance().changeStatusToOnThePhone();
	}

	

	/**
	 * Registers at most once: the flag check makes repeat calls do nothing until a cancel or a
	 * failed save clears the flag.
	 */
	public void saveCreatedAccountEx(String username, String password, String domain) {
		if(accountCreated){
			return;
		}
		LinphonePreferences mPrefs = LinphonePreferences.instance();
		String identity = "sip:" + username + "@" + domain;
		 
		try {
			LinphoneCoreFactory.instance().createLinphoneAddress(identity);
		} catch (LinphoneCoreException e1) {
			e1.printStackTrace();
		}

		// domain must be non-null because equals is called on it. For example, domain
		// sip.linphone.org gives proxy sip.linphone.org:5223 over TLS with a 604800-second expiry,
		// while any other domain keeps the 3600-second expiry.
		boolean isMainAccountLinphoneDotOrg = domain.equals("sip.linphone.org");
		boolean useLinphoneDotOrgCustomPorts = true;

		LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(LinphoneManager.getLc())
				.setUsername(username)
				.setDomain(domain)
				.setPassword(password)
				.setExpires("3600");

		if (isMainAccountLinphoneDotOrg && useLinphoneDotOrgCustomPorts) {
			builder.setProxy(domain+":5223").setTransport(LinphoneAddress.TransportType.LinphoneTransportTls);
			builder.setExpires("604800").setOutboundProxyEnabled(true)
					.setAvpfEnabled(true)
					.setAvpfRRInterval(3)
					.setQualityReportingCollector(identity)
					.setQualityReportingEnabled(true)
					.setQualityReportingInterval(180)
					.setRealm(domain);
			mPrefs.setStunServer("stun.linphone.org");
			mPrefs.setIceEnabled(true);
		} else {
			String forcedProxy = "";
			if (!TextUtils.isEmpty(forcedProxy)) {
				builder.setProxy(forcedProxy)
						.setOutboundProxyEnabled(true)
						.setAvpfRRInterval(5);
			}
		}
		mPrefs.getPushNotificationRegistrationID();
		mApp.getString(MResource.getIdByName(mApp.getApplicationContext(), "string", "push_sender_id"));
		// On success the account is marked created, the client is notified and the status is set
		// to online. Any exception clears the flag and reports failure instead.
		try {
			builder.saveNewAccount();
			accountCreated = true;
			mClient.notifyLogSIPOk();
			LinphoneManager.getInstance().changeStatusToOnline();
		}catch (Exception e) {
			e.printStackTrace();
			accountCreated = false;
			mClient.notifyLogSIPFail();
		}
	}
	
	/**
	 * The flag is cleared before the guards, so a later startKeepAlive registers again even when
	 * unregistering is skipped because there is no SIP server or the service is not ready.
	 */
	public void cancelSipLogin() 
	{
		accountCreated = false;
		if(MainListData.getInstance().getmUserInfoItem().getmSipServer() == null)
		{return;}
		if (!LinphoneService.isReady()) {

			return;
		}
		cancelsaveCreatedAccount(MainListData.getInstance().getmUserInfoItem().getmFaceTimeNo(), MainListData.getInstance().getmUserInfoItem().getmSipPsd(), MainListData.getInstance().getmUserInfoItem().getmSipServer());

	}
	
	/**
	 * Mirrors saveCreatedAccountEx but uses expiry 0, and the flag ends false whether the save
	 * succeeds or throws.
	 */
	public void cancelsaveCreatedAccount(String username, String password, String domain) {
		if(accountCreated){
			accountCreated = false;
		}
		LinphonePreferences mPrefs = LinphonePreferences.instance();
		String identity = "sip:" + username + "@" + domain;

		try {
			LinphoneCoreFactory.instance().createLinphoneAddress(identity);
		} catch (LinphoneCoreException e1) {
			e1.printStackTrace();
		}

		boolean isMainAccountLinphoneDotOrg = false;
		
		boolean useLinphoneDotOrgCustomPorts = true;

		// Expires "0" unregisters the account
		LinphonePreferences.AccountBuilder builder = new LinphonePreferences.AccountBuilder(
				LinphoneManager.getLc())
				.setUsername(username)
				.setDomain(domain)
				.setPassword(password)
				.setExpires("0");

		if (isMainAccountLinphoneDotOrg && useLinphoneDotOrgCustomPorts) {
			builder.setProxy(domain+":5223").setTransport(
					LinphoneAddress.TransportType.LinphoneTransportTls);
			builder.setExpires("1").setOutboundProxyEnabled(true)
					.setAvpfEnabled(true).setAvpfRRInterval(3)
					.setQualityReportingCollector(identity)
					.setQualityReportingEnabled(true)
					.setQualityReportingInterval(180).setRealm(domain);
			mPrefs.setStunServer("stun.linphone.org");
			mPrefs.setIceEnabled(true);
		} else {
			String forcedProxy = "";
			if (!TextUtils.isEmpty(forcedProxy)) {
				builder.setProxy(forcedProxy).setOutboundProxyEnabled(true)
						.setAvpfRRInterval(5);
			}
		}
		try {
			builder.saveNewAccount();
			accountCreated = false;
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
			accountCreated = false;
		}
	}

	public boolean getAccountCreated(){
		return accountCreated;
	}


	
	/**
	 * 
	 * @desc 释放LinphoneCore
	 */
	public void releaseLinphone(Context context) {
		// Ends the current call first and then all remaining calls, and only then stops
		// LinphoneService if it is running. The registration flag is left unchanged.
		if (LinphoneManager.isInstanciated()) {
			LinphoneCore lc = LinphoneManager.getLc();
			if (lc != null) {
				
				LinphoneCall currentcall = lc.getCurrentCall();
				if (currentcall != null){
					
					lc.terminateCall(currentcall);
				}
				lc.terminateAllCalls();
			}
			
		}
		
		if (LinphoneService.isReady()) {
			context.stopService(new Intent(context, LinphoneService.class));
		}
	}
	
	public Application getApplication(){
		return mApp;
	}
}
