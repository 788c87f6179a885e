/*
 * Static wrappers over the Linphone core for each stage of a call: starting keep-alive, placing an
 * outgoing call once the account exists, answering, hanging up, speaker routing, mute and DTMF.
 * Each of them goes through LinphoneManager's shared core, while CallVibrator only stores settings
 * in the user info item.
 */
package com.dorlenor.util;

import android.content.Context;

import com.dorlenor.application.QVGlobalAp;
import com.dorlenor.ui.database.MainListData;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 
 * 拨打电话相关  
 */
public class QwayCall {

	/**
	 * 登录sip服务器
	 */
	public static void loginServerSip() {
		QVGlobalAp.getInstance().startKeepAlive(); // 登录成功启动服务
	}

	/*
	 * 拨号过程
	 */
	public static void sendCall(String mTelNo) {
		// Returns quietly when QwayPhone reports no created account, so nothing is dialed and the
		// caller gets no signal.
		if (!QwayPhone.getServerStatus()) { // 准备从连接中 or 拨号失败
			return; // 拨号失败
		}
		LinphoneManager.getInstance().changeStatusToOnThePhone();
		// The null check guards isSpeakerEnabled, and enableSpeaker(true) runs only when the
		// speaker is already on.
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null && LinphoneManager.getLcIfManagerNotDestroyedOrNull().isSpeakerEnabled()) {
			LinphoneManager.getLc().enableSpeaker(true);
		}
		LinphoneManager.getInstance().newOutgoingCall(mTelNo, mTelNo);
	}
	
	/**
	 * 挂机
	 */
	public static void hangUp() {
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall = lc.getCurrentCall();
		lc.enableSpeaker(false);
		// The speaker is switched off first. Then the current call is ended if there is one; with
		// none, the conference; otherwise every call.
		if (currentCall != null) {
			lc.terminateCall(currentCall);
		} else if (lc.isInConference()) {
			lc.terminateConference();
		} else {
			lc.terminateAllCalls();
		}
	}
	

	/*
 	 * 打开扬声器
 	 */
	public static void soundReinforcement(boolean soundStatus) {
		if (soundStatus) {
			LinphoneManager.getInstance().routeAudioToSpeaker();
			LinphoneManager.getInstance().getLc().enableSpeaker(soundStatus);
		} else {
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
	}
	
	/*
 	 * 发送 dtmf 拨号    键盘拨号
 	 */
	public static void placeDtmf(String digits) {
			// Stops any running tone, then sends only the first character; an empty string throws
			// StringIndexOutOfBoundsException.
			LinphoneManager.getInstance().getLc().stopDtmf();
			LinphoneManager.getInstance().getLc().sendDtmf(digits.charAt(0));
	}
	
	/*
	 * 接听电话
	 */
    public static void AnswerPhone(){
		LinphoneCore lc = LinphoneManager.getLc();
		LinphoneCall currentCall =  lc.getCurrentCall();
    	LinphoneManager.getInstance().acceptCall(currentCall);
    }
    
    /*
	 * 静音
	 */
    public static void setMutePhone(Context context,boolean status){
    	LinphoneCore lc = LinphoneManager.getLc();
        lc.muteMic(status);
    }
	    
  	/**
  	 * 拨打和听筒震动
  	 */
  	public static void CallVibrator(boolean status,Long time){
  		// Only stores the flag and duration; QwayPhone.Vibrator later reads the duration.
  		MainListData.getInstance().getmUserInfoItem().setCallVibrator(status);
  		MainListData.getInstance().getmUserInfoItem().setCallVibratorTime(time);
  	}
	
}
