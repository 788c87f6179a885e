/*
 * Sends POST requests through an HttpEngineManager and turns their responses into events for a
 * QVInterface callback, keyed by request id. Only id 1551, the keep-alive request, has a path
 * suffix and a response parser. sendKeepAliveRequest builds the packet, and sendPacket cancels any
 * running request with the same id before starting a new one. httpResponse later passes a parsed
 * packet or an error event to HandleUSMgrEvent. After Destroy drops the manager, sendPacket
 * returns false.
 */
package com.dorlenor.im;

import android.content.Context;

import com.dorlenor.im.event.HttpInterface;
import com.dorlenor.im.event.QVInterface;
import com.dorlenor.im.http.HttpEngine;
import com.dorlenor.im.http.HttpEngineManager;
import com.dorlenor.im.http.HttpInPacket;
import com.dorlenor.im.http.in.QVKeepAlivePacketAck;
import com.dorlenor.im.http.out.QVKeepAlivePacket;

import java.net.HttpURLConnection;

public class QVHttpMsg implements HttpInterface
{
	private HttpEngineManager mHttpEngMgr = null;
	private QVInterface usInterface = null;
	public QVHttpMsg(QVInterface usinterface){

		usInterface = usinterface;
		if (null == mHttpEngMgr)
			mHttpEngMgr = new HttpEngineManager();
	}
	
	public void Destroy(){
		if (null != mHttpEngMgr){
			mHttpEngMgr.cancelAll();
			mHttpEngMgr.removeUnrunning();
		}
		mHttpEngMgr = null;
	}	
	
	@Override
	public byte[] getPostData() {
		return null;
	}

	@Override
	public void httpResponse(int errcode, String strerr,
							 HttpURLConnection httpURLConnection, byte[] object, String encoding,
							 boolean jsonformat, boolean finished, int id) {
		// Only status 200 with a body is parsed, and any other outcome reports event 1547 with
		// null data. For an unknown id, or when parsing throws, event stays 0 and packet stays
		// null, and the callback still runs with those values.
		if ((200 == errcode) && (null != object))
		{
			String httpRes;
			char event = 0;
			HttpInPacket packet = null;
			try {
				httpRes = new String(object, "UTF-8");
				switch (id)
				{
					case 1551:{
						packet = new QVKeepAlivePacketAck(httpRes,0);
						event = 1551;
					}
						break;

					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			usInterface.HandleUSMgrEvent(event, packet);
		}
		else{
			usInterface.HandleUSMgrEvent((char) 1547, null);
		}

	}
	/**
	 * Returns false for a null packet, after Destroy, or when no engine could be created. true
	 * means a request was started, not that it succeeded.
	 */
	public boolean sendPacket(int nReqId,Context mAppContext,String packet){
		if (packet == null) return false;

		HttpEngine httpEng = null;
		if (null != mHttpEngMgr)
		{
			// Drop finished engines first, else the oldest one hides the live one from getHttpEng.
			mHttpEngMgr.removeUnrunning();
			httpEng = mHttpEngMgr.getHttpEng(nReqId);
			if (null != httpEng)
			{
				if(httpEng.isRunning()) {
					httpEng.cancel();
					mHttpEngMgr.removeUnrunning();
				}
			}

			// The base URL comes from the system property qway.api.url, with a built-in default.
			// Ids other than 1551 post to the bare base URL.
			String path = System.getProperty("qway.api.url", "https://api.service.example/v3");
			switch (nReqId)
			{
				case 1551:{
					path = path+"/ping.html";
				}
					break;
				default:
					break;
			}
			httpEng = mHttpEngMgr.createHttpEngine(path, this, mAppContext, nReqId);

			if (null != httpEng)
			{

				httpEng.setMethod(HttpEngine.Method.POST);
				httpEng.setCache(true);

				httpEng.request(packet);
				return true;
			}

		}
		return false;
	}
	public boolean sendKeepAliveRequest(String apikey,String key, Context mApp ){
		QVKeepAlivePacket keeppacket = new QVKeepAlivePacket();
		keeppacket.setPlatform(apikey);
		keeppacket.setLogintoken(key);
		return sendPacket(1551,mApp,keeppacket.getStringObject());

	}
	/**
	 * Cancels the engine for id 1551 if the manager still holds one, without removing it from the
	 * manager.
	 */
	public void cancelKeepAliveRequest(){
		if (null != mHttpEngMgr)
		{
			HttpEngine httpEng = mHttpEngMgr.getHttpEng(1551);
			if (null != httpEng)
			{
				httpEng.cancel();
			}
		}

	}
}
