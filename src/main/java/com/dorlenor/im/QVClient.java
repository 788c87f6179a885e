/*
 * A process-wide, reference-counted singleton that sends integer event codes to registered
 * IObserver instances and bridges Linphone call and registration callbacks to a QwayCallListener.
 * Events reach observers in two ways. The notify* methods call notifyObservers directly on the
 * caller's thread. HandleUSMgrEvent instead posts a Message to a private looper thread, whose
 * handler then calls notifyObservers. Construction starts that thread and waits until its handler
 * exists, and release tears the setup down once the count of getInstance calls drops back to zero.
 * Linphone callbacks are attached with addTelListen, which needs a live LinphoneCore, and detached
 * with releseTelListen.
 */
package com.dorlenor.im;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlenor.im.event.IObserver;
import com.dorlenor.im.event.QVInterface;
import com.dorlenor.im.event.QVListener;
import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socke.socketinterface.PortGateFactory;
import com.dorlenor.ui.dataitem.CallLogItem;
import com.dorlenor.ui.dataitem.UserInfoItem;
import com.dorlenor.util.QVSound;

import java.util.ArrayList;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.Reason;

import qway.logininterface.QwayCallListener;

public class QVClient implements QVListener, QVInterface{
	private static final String tag = "QVClient";
	
	private static QVClient clientInstance;
	
	private UserInfoItem user;
	private boolean logging;
	
	private boolean IsLoginSuccess = false;
	public boolean bAutoLogin = false;
	public static int maxReloginTimes = 3;
	public int reloginTimes = 0;
	
	public  ArrayList<IObserver> notifyObservers;
	/**
	 * Counts getInstance calls minus release calls. It is static and set to zero in the
	 * constructor, which runs inside the first getInstance before that call increments it, so the
	 * first caller leaves it at 1.
	 */
	private static int refeCount = 0;
	private int iPhoneType;
	
	private boolean bNetSupHD;
	private boolean bWifi;
	private boolean bIsArmv7 = false;
	private int miEditionNo;
	private boolean isWorkInBackground = true;
	private boolean mbCameraFront;
	private QVHttpMsg mUSMgr = null;
	
	public CallLogItem mHistoryCallLogItem;
	
	private boolean IsOpenMsgInfoActivity = false;
	private QVSound mMsgSound;
	
	private LinphoneCoreListenerBase mListener;	
	public int mCallNotifyCount = 0;
	
	/**
	 * A thread with its own Looper. handler is volatile because the constructor polls it from
	 * another thread until run() assigns it. Each message sent to handler calls notifyObservers on
	 * this thread, with msg.what as the event, arg1 as the result code and obj as the data.
	 */
	class LooperThread extends Thread {    
		public volatile Handler handler;
		
		public LooperThread( ){	
			
			setName("NotifyLooperThread");
			}
		//重写run方法  
		public void run() { 
			
			Looper.prepare();  
			//异步消息处理  
			handler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {   
			//处理消息           
				notifyObservers(msg.what, msg.arg1, msg.obj);
		   } 
		};  
		// Blocks until quit() stops the looper, so run() returns only after that.
		Looper.loop();    
		}
		void quit() {
			// stop this thread's own looper, not the caller's
			if (handler != null) {
				handler.getLooper().quit();
			}
			}
	}

	
	private QVClient() {
		// looperThread is a field initializer, so it already exists here even though it is declared
		// at the end of the class.
		looperThread.start();
		
		 try {
			 // Waits until run() has assigned handler, which is copied into notifyHandler below.
			 // notifyHandler is read only this once.
			 while (looperThread.handler == null) {
				 Thread.sleep(5);
			 }
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 
		notifyHandler = looperThread.handler;
		refeCount = 0;
		notifyObservers = new ArrayList<IObserver>();
		logging = false;
		this.setArmv7(true);
		
		 bWifi = false;
		 miEditionNo = 0;
		 mbCameraFront = false;
		 
		 IsOpenMsgInfoActivity = false;
		 
		 mHistoryCallLogItem = new CallLogItem();
		 
		// Installs a new PortGateFactory as the connection pool factory of the QVSClient
		// singleton, once for each QVClient created.
		QVSClient.getQVSClientInstance().setConnectionPoolFactory(new PortGateFactory());

	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance. Every call, including
	 * the first, adds one to refeCount, so each caller pairs it with one release.
	 */
	public static synchronized QVClient getInstance() {
		if (clientInstance == null) {
			clientInstance = new QVClient();
		}
		refeCount++;

		return clientInstance;
	}

	public UserInfoItem getUser() {
		return user;
	}

	public boolean isLogging() {
		return logging;
	}
	
	public void setIsLogging(boolean logging) {
			this.logging = logging;
	}

	
	public boolean isIsLoginSuccess() {
		return IsLoginSuccess;
	}

	public void setIsLoginSuccess(boolean isLoginSuccess) {
		IsLoginSuccess = isLoginSuccess;
	}
    

	/**
	 * Each helper below passes a fixed event code to notifyObservers on the calling thread, with
	 * null data and either 0 or its int argument as the result code, without going through the
	 * looper thread.
	 */
	public void notifyRefreshRecentListData() {
		notifyObservers(265, 0, null);
	}
	public void notifyChangeToHistoryLog() {
		notifyObservers(266, 0, null);
	}
	public void notifyChangeToSetPage() {
		notifyObservers(267, 0, null);
	}
	public void notifyDeleteUserToBlackList(int umId) {
		notifyObservers(268, umId, null);
	}
	
	public void notifyMsgCountHadChanged(int msgCount) {
		notifyObservers(269, msgCount, null);
	}
	public void notifyMsgIconShake() {
		notifyObservers(270, 0, null);
	}
	
	public void notifyLoginRepeat() {
		notifyObservers(262, 0, null);
	}
	
	public void notifyTelPhoneHangeUp() {
		notifyObservers(262, 0, null);
	}
	
	public void notifyLogSIPOk() {
		notifyObservers(257, 0, null);
	}
	
	public void notifyLogSIPFail() {
		notifyObservers(258, 0, null);
	}
	
	public void notifyTelNetWorkError() {
		notifyObservers(518, 0, null);
	}
	
	public void notifyUpLoadFile(String FileUrl) {
		notifyObservers(518, 0, null);
	}
	
	//引用计数减1，为0时释放资源
	public synchronized void release()
	{
		refeCount--;
		if(refeCount==0)
		{
			notifyObservers.clear();
		    looperThread.quit();
		    if (null != mUSMgr)
		    {
		    	mUSMgr.Destroy();
		    	mUSMgr = null;
		    }
		   
		}
		
	}

	public void setLogging(boolean logging) {
		this.logging = logging;
	}

	public void setUser(UserInfoItem user) {
		this.user = user;
	}

	/**
	 * notifyNetStatus and notifyPhoneCallStatus forward the caller's event and result codes
	 * unchanged.
	 */
	public void notifyNetStatus(int event, int resultCode) {
		notifyObservers(event,
				resultCode,
				null);
	}
	
	public void notifyPhoneCallStatus(int event, int resultCode) {
		notifyObservers(event,
				resultCode,
				null);
	}

	public boolean isWorkInBackground() {
		return isWorkInBackground;
	}

	public void setWorkInBackground(boolean isWorkInBackground) {
		this.isWorkInBackground = isWorkInBackground;
	}
	
	/**
	 * Only marks the client as working in background.
	 */
	public void senMsgNotiFy()
	{
		setWorkInBackground(true);
		
	}

	/**
	 * Copies the list under the lock so that observers can register or unregister, even from
	 * inside notify, without disturbing the loop, and the callbacks run outside the lock. The loop
	 * goes from the last registered observer to the first: with A then B registered, B is notified
	 * before A.
	 */
	@Override
	public void notifyObservers(final int event, final int resultCode, final Object data) {
		if (notifyObservers != null) {
			IObserver[] observers;
			synchronized (this) {
				observers = notifyObservers.toArray(new IObserver[0]);
			}
			for (int i = observers.length - 1; i >= 0; i--)
			{
			      observers[i].notify(event, resultCode, data);
			}
			
		}
	}

	/**
	 * Set to true by isNewProxyConfig and reset to false by the first RegistrationFailed callback
	 * that follows.
	 */
	private boolean newProxyConfig;
	public void isNewProxyConfig() {
		newProxyConfig = true;
	}
	
	/**
	 * Does nothing when LinphoneManager has no live core. Otherwise it builds one listener and
	 * stores it in mListener so releseTelListen can remove it. Call-state changes go to
	 * onCallStateChanged with the given QwayCallListener, and registration changes go to
	 * onRegistrationStateChanged. Each call replaces mListener, so a listener added by an earlier
	 * call stays on the core unless it was removed first.
	 */
	public synchronized void addTelListen(final QwayCallListener linListener) {
		final LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if(lc != null) {							
		
			mListener = new LinphoneCoreListenerBase() {
		
				@Override
				public void callState(final LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State state,
						final String message) {
					QVClient.this.onCallStateChanged(call, state, message,linListener);
				}
				
				@Override
				public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted,
						String authenticationToken) {
				}
				
			
				@Override
				public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state,
						String message) {
					// On RegistrationCleared, removes the auth info that matches the proxy's
					// identity, realm and domain, if the core finds one. The cleared state still
					// reaches onRegistrationStateChanged below.
					if(state.equals(LinphoneCore.RegistrationState.RegistrationCleared)) {
						if(lc != null) {
							LinphoneAuthInfo authInfo = lc.findAuthInfo(
									proxy.getIdentity(), 
									proxy.getRealm(), 
									proxy.getDomain());
							if(authInfo != null) {
								lc.removeAuthInfo(authInfo);
							}
						}
					}

					if(state.equals(LinphoneCore.RegistrationState.RegistrationFailed)) 
					{
						if(newProxyConfig) {
							newProxyConfig = false;

							if (proxy.getError() == Reason.BadCredentials) {
							}

							if (proxy.getError() == Reason.Unauthorized) {
							}

							if (proxy.getError() == Reason.IOError) {
							}
						}
					}
					QVClient.this.onRegistrationStateChanged(state);
					
				}
			};
			lc.addListener(mListener);
		}	
			
	}
	
	/**
	 * Removes only the listener stored by the latest addTelListen, and only while a core exists.
	 */
	public synchronized void releseTelListen() {		
		
		if(mListener != null) {
			final LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if(lc != null) {	
				lc.removeListener(mListener);
			}
		}
		
	}
	
	/**
	 * Skips an observer already in the list (by equals), so each observer is notified at most once
	 * per event.
	 */
	public synchronized void registerObserver(IObserver o) {
		if (!notifyObservers.contains(o)) {
			notifyObservers.add(o);
		}
	}

	public synchronized void unRegisterObserver(IObserver o) {
		notifyObservers.remove(o);
	}
	
	public int getPhoneType(){
		return iPhoneType;
	}
	
	public void setPhoneType(int iType) {
		iPhoneType = iType;
	}
	
	public boolean isFrontCamera(){
		return mbCameraFront;
	}
	
	public void setFrontCamera(boolean bfront){
		mbCameraFront = bfront;
	}
	
	public void setWifiConnected(boolean bWifi) {
	  this.bWifi = bWifi;
	}
	
	public boolean isWifiConnecteds() {
	  return bWifi;
	}
	
	public void setArmv7(boolean barmv7) {
	  this.bIsArmv7 = barmv7;
	}
	
	public boolean isArmv7() {
	  return bIsArmv7;
	}
	
	/**
	 * Called by QVHttpMsg with response results. It hands the event to the looper thread so
	 * observers run there: the char event becomes msg.what and arg1 is always 0.
	 */
	@Override
	public void HandleUSMgrEvent(char usEvent, Object data) {
		Message msg = notifyHandler.obtainMessage();
		msg.what = usEvent;
		msg.arg1 = 0;
		msg.obj = data;
		notifyHandler.sendMessage(msg);	
		
	}
	
	/**
	 * Creates the HTTP manager once, with this client as its callback. release destroys it.
	 */
	private void createUSMgr(){
		if (null == mUSMgr)
			mUSMgr = new QVHttpMsg(this);

	}
	
	/**
	 * RegistrationOk counts as success only if the default proxy config exists and reports
	 * registered; otherwise nothing is sent for that state. This method calls
	 * LinphoneManager.getLc() directly, so a core must exist.
	 */
	public void onRegistrationStateChanged(final LinphoneCore.RegistrationState state) {
		

			if (state == LinphoneCore.RegistrationState.RegistrationOk
					&& LinphoneManager.getLc().getDefaultProxyConfig() != null
					&& LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
				notifyLogSIPOk();
			} else if (state == LinphoneCore.RegistrationState.RegistrationFailed
					|| state == LinphoneCore.RegistrationState.RegistrationCleared) {
				// a failure is only reported while the default proxy is not registered
				if (LinphoneManager.getLc().getDefaultProxyConfig() == null
						|| !LinphoneManager.getLc().getDefaultProxyConfig().isRegistered()) {
					notifyLogSIPFail();
				}
			}

	}
	
	/**
	 * Picks a branch by substring match on the Linphone message rather than on state, testing in
	 * the order written, so the first match wins. For example, a message containing both
	 * "declined" and "ended" calls only onRefuseAnswer. A message that matches none of the texts
	 * only stops the sound. message must be non-null.
	 */
	public void onCallStateChanged(final LinphoneCall call, final LinphoneCall.State state, 
									final String message,final QwayCallListener linListener) 
	{
		
			if(message.contains("outgoing call")) {
				linListener.onCallOut();
				
			} else if(message.contains("Remote ringing")) {					
						
				QVSound.getInstance().playSounds(1); 
		
				linListener.onCallAlerting();
		
			} else if(message.contains("NO_ANSWER") ) {
				QVSound.getInstance().StopMusic();
				linListener.onNoAnswer();
		
			} else if(message.contains("USER_BUSY")) {
				QVSound.getInstance().StopMusic();
				linListener.onBusy();
					
			} else if(message.contains("declined")) {
				QVSound.getInstance().StopMusic();
				linListener.onRefuseAnswer();
					
			} else if(message.contains("ended")) {
				QVSound.getInstance().StopMusic();
				linListener.onCallEnd();
			} else if(message.contains("terminated")) {
				QVSound.getInstance().StopMusic();
				linListener.onHub();
			} else if(message.contains("Streams running")) {
				QVSound.getInstance().StopMusic();
				linListener.onMakeCall();
				
			} else if(message.contains("Incoming cal")){
				// An incoming call only starts a sound; linListener is not called for it.
				QVSound.getInstance().playSounds(2);
			}
	else
		{
			QVSound.getInstance().StopMusic();
		}
	}

	public boolean isIsOpenMsgInfoActivity() {
		return IsOpenMsgInfoActivity;
	}

	public void setIsOpenMsgInfoActivity(boolean isOpenMsgInfoActivity) {
		IsOpenMsgInfoActivity = isOpenMsgInfoActivity;
	}
	private Handler notifyHandler;
	LooperThread looperThread = new LooperThread();
}
