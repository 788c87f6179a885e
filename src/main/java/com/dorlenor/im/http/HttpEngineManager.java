/*
 * Keeps a list of HttpEngine instances so callers can create one with a URL and id, look engines
 * up by id, cancel them all, or prune those not running.
 */
package com.dorlenor.im.http;

import android.content.Context;

import com.dorlenor.im.event.HttpInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HttpEngineManager{
	
	List<HttpEngine> engineList;
	
	public HttpEngineManager(){
		engineList     = new ArrayList<HttpEngine>(0);
	}
	
	//取消所有http
	public void cancelAll(){
		for (HttpEngine engine : engineList) {
			engine.cancel();
		}
		engineList.clear();
	}
	
	/**
	 * Returns the first engine with the id, or null.
	 */
	public HttpEngine getHttpEng(int id){
		for (HttpEngine eng : engineList) {
			if(eng.GetId() == id){
				return eng;
			}
		}
		return null;
	}
	
	/**
	 * Engines that were created but never requested are also removed, since running starts false.
	 */
	public void removeUnrunning(){
		for (Iterator<HttpEngine> iterator = engineList.iterator(); iterator.hasNext();) {
			HttpEngine engine = iterator.next();
			if(engine.isRunning()==false){
				iterator.remove();
			}
		}
	}
	
	public HttpEngine createHttpEngine(String url, HttpInterface httpInterface, Context context, int callerid){
		HttpEngine engine=new HttpEngine(httpInterface,context, callerid);
		engine.setUrl(url);
		engineList.add(engine);
		return engine;
	}
	
}
