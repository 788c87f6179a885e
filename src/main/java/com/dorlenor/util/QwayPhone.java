/*
 * Public entry points of the SDK: starting the Linphone service, logging in, logging out,
 * registering a call listener and vibrating. Login runs on a new thread in two HTTP steps. The
 * login call stores the SIP number, SIP password and login token in the shared user info item,
 * then getServerName sends that token to fetch the TCP and SIP server addresses. The listener
 * hears of success only after both steps succeed, and every callback runs on that background
 * thread.
 */
package com.dorlenor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorlenor.application.QVGlobalAp;
import com.dorlenor.im.QVClient;
import com.dorlenor.ui.database.MainListData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.LinphoneService;

import qway.logininterface.QwayCallListener;
import qway.logininterface.QwayClientListener;

public class QwayPhone {
	
	/**
	 * 启动communication服务
	 * @param c Context
	 * @param class1 Activity
	 */
	public static void startPhoneService(Context c, Class<? extends Activity> class1) {
		// Stores the Activity class in the user info before the service is started.
		MainListData.getInstance().getmUserInfoItem().setActivity(class1);
		Intent intent = new Intent(c, LinphoneService.class);
		c.startService(intent);
	}

	/**
	 * 登录SDK
	 * 
	 * @param appid 应用ID
	 * @param memberid 成员ID
	 * @param memberkey 成员key
	 * @param listener 回调
	 */
	public static void loginSdk(final String appid, final String memberid, final String memberkey, final QwayClientListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String ti = System.currentTimeMillis()+"";
				// Keeps the first 10 digits of the millisecond clock, which are whole seconds
				// while it has 13 digits: 1234567890123 gives "1234567890".
				ti = ti.substring(0, 10);
				
				Map<String,String> params=new HashMap<String, String>();
				params.put("ti", ti);
				params.put("appid", appid);
				params.put("memberid", memberid);
				
				try {
					// memberkey goes to sendPost beside the params rather than inside them.
					JSONObject obj = new JSONObject(ApiUtils.sendPost(MainListData.getInstance().getmUserInfoItem().getServerURL()+"api/login?", params, memberkey));
					if (obj.getString("code").equals("0")) {
						JSONObject objData = new JSONObject(obj.getString("data"));
						MainListData.getInstance().getmUserInfoItem().setmFaceTimeNo(objData.getString("sipphone"));
						MainListData.getInstance().getmUserInfoItem().setmSipPsd(objData.getString("sippw"));	
						MainListData.getInstance().getmUserInfoItem().setLointoken(objData.getString("logintoken"));
						// Runs on this same thread and reports success or failure itself.
						getServerName(listener);
					}else{
						listener.onConnectionFailed(obj.getString("msg"));
					}
				} catch (Exception e) {
					// Any exception, whether from the network, the JSON parse or a missing key,
					// ends with the fixed failure message.
					listener.onConnectionFailed("连接失败");
				}
			}
		}).start();
	}
	
	/**
	 * 获取服务器IP
	 */
	private static void getServerName(QwayClientListener listener){
		Map<String,String> params=new HashMap<String, String>();
		// Relies on the token stored by loginSdk's first step.
		params.put("logintoken", MainListData.getInstance().getmUserInfoItem().getLointoken());
		try {
			JSONObject obj = new JSONObject(ApiUtils.sendPostS(MainListData.getInstance().getmUserInfoItem().getServerURL()+"api/getServer?", params));
			if (obj.get("code").equals("0")) {
				JSONObject objData = new JSONObject(obj.getString("data"));
				MainListData.getInstance().getmUserInfoItem().setTcpserver(objData.getString("tcpserver"));
				MainListData.getInstance().getmUserInfoItem().setmSipServer(objData.getString("sipserver"));	
				listener.onConnectionSuccessful();
			}else{
				listener.onConnectionFailed(obj.getString("msg"));
			}
		} catch (Exception e) {
			listener.onConnectionFailed("连接失败");
		}
	}

	/**
	 * 注销登录
	 * 
	 * @param c
	 */
	public static void disconnect(Context c) {
		// 取消sip注册
		QVGlobalAp.getInstance().cancelSipLogin();
		// 释放linphone的相关信息
		QVGlobalAp.getInstance().releaseLinphone(c);
	}

	/**
	 * 注册通话监听
	 * 
	 * @param context
	 * @param listener
	 */
	public static void reginteredCallListerner(Context context, QwayCallListener listener) {
		// Loads the ring sounds so that later QVSound.playSounds calls have a pool and a Context.
		QVSound.getInstance().playSound(context);
		QVClient.getInstance().addTelListen(listener);
	}

	/**
	 * 获取服务状态
	 * 
	 * @return
	 */
	public static boolean getServerStatus() {
		// 查询服务状态
		return QVGlobalAp.getInstance().getAccountCreated();
	}
	
	/**
	 * 震动
	 */
	public static void Vibrator(Activity activity){
		VibratorUtil.Vibrate(activity, MainListData.getInstance().getmUserInfoItem().getCallVibratorTime());
	}
	
}
