/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and reports status codes and body
 * bytes to an HttpInterface callback. Setters configure URL, method, headers, timeout, proxy and
 * caching before a request method calls execute, which drives doInBackground into run. run opens
 * the connection, sends headers and any POST body, then reads the response, either accumulating it
 * into data for one final callback or passing each chunk on. The running flag is shared by every
 * stage: cancel clears it, each stage checks it, and a callback carrying the finish flag clears
 * it.
 */
package com.dorlenor.im.http;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlenor.im.event.HttpInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpEngine extends AsyncTask
{
	private static final int BUFFERSIZE=2048;
	public enum Method
	{
		GET,POST
	}
	public static final String AND="&";
	public static final String QUESTION="?";
	public static final String ENCODING_UTF8 = "utf-8";
	private int timeout;
	private Method method;
	private Map<String, String> reqHeadMap;
	private HttpInterface httpInterface;
	/**
	 * When null, run takes the replay branch instead of connecting.
	 */
	private StringBuffer urlStr;
	private Context context;
	/**
	 * Set by the request methods and checked between the stages of run; callbacks are delivered
	 * only while it is true.
	 */
	private boolean running;
	private byte[] postData;
	private String mRequestData;
	/**
	 * Holds the response accumulated in cached mode, or the bytes handed to simulateRequest for
	 * replay without a connection.
	 */
	private byte[] data;
	private int id;
	private String proxyAddress;
	private int proxyPort;
	private int iapId;
	private boolean cache;
	public int GetId()
	{
		return id;
	}

	public HttpEngine(HttpInterface httpInterface, Context context)
	{
		this.httpInterface = httpInterface;
		this.context = context;
		
		init();
	}
	
	public HttpEngine(HttpInterface httpInterface, Context context, int id)
	{
		this.httpInterface = httpInterface;
		this.context = context;
		this.id = id;
		
		init();
	}

	/**
	 * Defaults: form-encoded UTF-8 body, keep-alive, 30000 ms for both the connect and read
	 * timeouts, GET, and cached delivery.
	 */
	private void init()
	{
		reqHeadMap = new HashMap<String, String>();
		reqHeadMap.put("Content-Type", "application/x-www-form-urlencoded");
		reqHeadMap.put("Connection", "Keep-Alive");
		reqHeadMap.put("Charset", "utf-8");
		timeout = 30000;
		method = Method.GET;
		cache=true;
	}
	public void setProxy(String address, int port){
		proxyAddress=address;
		proxyPort=port;
	}

	public void setUrl(String url)
	{
		this.urlStr = new StringBuffer(url);
	}

	public void setMethod(Method method)
	{
		this.method = method;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}
	public void setCache(boolean cache){
		this.cache=cache;
	}
	public void setIapId(int id){
		iapId=id;
	}

	/**
	 * Existing keys are kept, so a default such as Content-Type cannot be replaced through this
	 * method.
	 */
	public void addRequestHead(String head, String value)
	{
		if (!reqHeadMap.containsKey(head))
		{
			reqHeadMap.put(head, value);
		}
	}

	/**
	 * Stores the bytes so run skips the network and reports them as a finished 200 response.
	 */
	public void simulateRequest(byte[] dataForResponse) {
		data=dataForResponse;
		request();
	}
	public void request()
	{
		running = true;
		execute();
	}

	/**
	 * Content-Length is put directly and so replaces any earlier value; a null body leaves the
	 * header unset, and a POST then pulls chunks from the callback.
	 */
	public void request(byte[] data)
	{
		postData = data;
		if (postData != null)
		{
			reqHeadMap.put("Content-Length", "" + postData.length);
		}
		running = true;
		execute();
	}
	
	public void request(String data)
	{
		// The body is the UTF-8 bytes of the string; with no URL given, allPostBytes adds no query
		// parameters.
		postData = allPostBytes(data,null);
		mRequestData=data;
		if (postData != null)
		{
			reqHeadMap.put("Content-Length", "" + postData.length);
		}
		running = true;
		execute();
	}

	/**
	 * Clearing running first stops the later stages of run and suppresses any further callback.
	 */
	public void cancel()
	{
		running = false;
		super.cancel(true);
	}

	public void run()
	{
		//如果曾经有获取到数据,则直接返回
		if(data!=null||urlStr==null){
			httpResponseUncryptographic(200, null, null, data, data.length, true);
			data=null;
			return ;
		}
		URL url = null;
		if (running)
		{
			try
			{
				url = new URL(urlStr.toString());
			} catch (MalformedURLException e1)
			{
				e1.printStackTrace();
				httpResponse(400, e1.getMessage(), null, null, -1, true);
				return;
			}
		}
		
		HttpURLConnection httpConn = null;
		if (running)
		{
			try
			{
				if(proxyAddress!=null&&proxyAddress.length()>0){
					Proxy proxy = new Proxy(Proxy.Type.HTTP, 
							new InetSocketAddress(proxyAddress, proxyPort)); 
					httpConn = (HttpURLConnection) url.openConnection(proxy); 
				}else{
					httpConn = (HttpURLConnection) url.openConnection();
				}
				httpConn.setConnectTimeout(timeout);
				httpConn.setReadTimeout(timeout);
			} catch (IOException e1)
			{
				e1.printStackTrace();
				httpResponse(400, e1.getMessage(), null, null, -1, true);
				return;
			}
		}

		// 请求方法
		if (running)
		{
			String methodStr = "GET";
			if (method == Method.POST)
			{
				methodStr = "POST";
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
			}
			try
			{
				httpConn.setRequestMethod(methodStr);
			} catch (ProtocolException e1)
			{
				e1.printStackTrace();
				httpResponse(405, e1.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			}

			if (reqHeadMap != null)
			{
				// Every header is applied before connect, which is needed because
				// HttpURLConnection rejects new request properties once connected.
				for (Iterator<Map.Entry<String, String>> iterator = reqHeadMap.entrySet().iterator(); iterator
						.hasNext();)
				{
					Map.Entry<String, String> head = iterator
							.next();
					httpConn.setRequestProperty(head.getKey(), head.getValue());
				}
			}
		}
		
		if (running)
		{
			try
			{
				// Failures here, of any exception type, are reported with 409; as in the other
				// error branches, the code is chosen by this method, not sent by the server.
				httpConn.connect();
			} catch (IOException e1)
			{
				e1.printStackTrace();
				httpResponse(409, e1.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			}catch(IllegalArgumentException e2){
				e2.printStackTrace();
				httpResponse(409, e2.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			}
			catch(Exception e3){
				e3.printStackTrace();
				httpResponse(409, e3.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			}
		}
		
		if (running && method == Method.POST)
		{
			OutputStream outputStream = null;
			try
			{
				outputStream = httpConn.getOutputStream();
				if (postData == null)
				{
					//没有缓存数据的处理
					byte[] array = null;
					// Without a stored body, chunks are pulled from the callback and written until
					// it returns null.
					while ((array = httpInterface.getPostData()) != null)
					{
						outputStream.write(array);
					}
				} else
				{
					outputStream.write(postData);
				}
				outputStream.flush();
				outputStream.close();
			} catch (IOException e1)
			{
				e1.printStackTrace();
				httpResponse(405, e1.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			}
		}

		if (running)
		{
			InputStream inputStream = null;
			try
			{
				inputStream = httpConn.getInputStream();
			} catch (IOException e1)
			{
				e1.printStackTrace();
				// A failure to open the response stream, which includes server error statuses, is
				// reported as 404.
				httpResponse(404, e1.getMessage(), null, null, -1, true);
				if (httpConn != null)
				{
					httpConn.disconnect();
				}
				return;
			} 
			
			byte[] buffer = new byte[BUFFERSIZE];
			int len = 0;
			int contentLengthHasRead = 0;
			// getContentLength returns -1 when the length is unknown; 0 skips reading and sends
			// one empty finished callback.
			int responseContentLength = httpConn.getContentLength();
			try
			{
				if (responseContentLength != 0)
				{
					boolean finish = false;
					while ((len = inputStream.read(buffer)) >= 0)
					{
						contentLengthHasRead += len;
						// With unknown length, only a read of zero bytes marks the end here; a
						// read of -1 leaves the loop and is handled after it.
						if (responseContentLength == -1)
						{
							if (len <= 0)
							{
								finish = true;
							}
						} else if (contentLengthHasRead >= responseContentLength)
						{
							// Example: a 5000-byte body read as 2048, 2048 and 904 bytes reaches
							// 5000 on the third read and finishes.
							finish = true;
						}
						// With cache, chunks accumulate in data and one callback fires at finish.
						// Without it, each chunk is passed as a copy of the bytes this read gave.
						if(cache){
							//去除多余字节
						    byte[] readedData = buffer;
							// A full buffer is passed as is because comboBytesArray copies it into
							// a new array, so reusing buffer on the next read is harmless.
							if(len < BUFFERSIZE){
								readedData=new byte[len];
								System.arraycopy(buffer, 0, readedData, 0, len); 
							}
							data=ByteUtil.comboBytesArray(data, readedData);
							
							if(finish){
								int errorCode=httpConn.getResponseCode();
								httpResponse(errorCode, null, httpConn, data, contentLengthHasRead, finish);
							}
						}else{
						// A copy is passed because buffer is overwritten by the next read.
						httpResponse(httpConn.getResponseCode(), null, httpConn, Arrays.copyOf(buffer, len), len, finish);
						}
						if (finish)
						{
							break;
						}
						if (!running)
						{
							break;
						}
					}
					// 流已结束但未标记完成(如长度未知)时,通知结束
					if (!finish && running)
					{
						if (cache)
						{
							httpResponse(httpConn.getResponseCode(), null, httpConn, data, contentLengthHasRead, true);
						} else
						{
							httpResponse(httpConn.getResponseCode(), null, httpConn, null, 0, true);
						}
					}
					inputStream.close();
				} else
				{
					//没有返回内容 responseContentLength==0
					httpResponse(httpConn.getResponseCode(), null, httpConn, null, 0, true);
				}
			} catch (IOException e1)
			{
				e1.printStackTrace();
				// A read failure mid-stream reports 408, and the callback receives no bytes even
				// if some were already gathered.
				httpResponse(408, e1.getMessage(), null, null, -1, true);
			}
		}
		
		if (httpConn != null)
		{
			httpConn.disconnect();
		}
	}

	/**
	 * Forwards to the callback with the charset taken from the Content-Type header, passing true
	 * where httpResponseUncryptographic passes false; a finished response clears running, so later
	 * calls deliver nothing.
	 */
	private void httpResponse(int errorCode, String errorDesc,
			HttpURLConnection httpURLConnection, byte[] responseBytes,
			int bytesSize, boolean responseFinish)
	{
		if (httpInterface != null&&running==true)
		{
			String encoding=null;
			if(httpURLConnection!=null){
			String contentType=httpURLConnection.getHeaderField("Content-Type");
				 encoding=getEncoding(contentType);
			}
			httpInterface.httpResponse(errorCode, errorDesc, httpURLConnection,
					responseBytes,encoding, true, responseFinish,id);
		}
		if (responseFinish)
		{
			running = false;
		}
	}
	
	private void httpResponseUncryptographic(int errorCode,
			String errorDesc, HttpURLConnection httpURLConnection,
			byte[] responseBytes, int bytesSize, boolean responseFinish) {
		if (httpInterface != null&&running==true)
		{
			String encoding=null;
			if(httpURLConnection!=null){
			String contentType=httpURLConnection.getHeaderField("Content-Type");
				 encoding=getEncoding(contentType);
			}
			httpInterface.httpResponse(errorCode, errorDesc, httpURLConnection,
					responseBytes,encoding, false, responseFinish,id);
		}
		if (responseFinish)
		{
			running = false;
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread, so every callback from run arrives off the main thread.
	 */
	@Override
	protected Object doInBackground(Object... params)
	{
		run();
		return null;
	}

	@Override
	protected void onPostExecute(Object result)
	{
	}

	/**
	 * Runs on the main thread after a cancelled task's background work ends, clearing running as
	 * cancel already does.
	 */
	@Override
	protected void onCancelled()
	{
		
		running=false;
	}
	/**
	 * False before any request and after a finished callback or cancel; HttpEngineManager prunes
	 * engines on this.
	 */
	public boolean isRunning(){
		return running;
	}

	/**
	 * 获取post的字节
	 */
	private static byte[] allPostBytes(String content,StringBuffer url)
	{
		byte[] contentBytes = null;
		try
		{
			if(content != null)
			{
				contentBytes = content.getBytes(ENCODING_UTF8);
			}
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		byte[] uriBytes = null;
		// When a URL is given, its query after '?' is moved into the body and cut from the URL;
		// for example "a?x=1" with content "y=2" gives the body "x=1&y=2" and the URL "a".
		if(url != null)
		{
			int pos = url.indexOf(QUESTION);
			// The checks skip a leading '?' and a URL ending in '?', neither of which has a usable
			// query.
			if(pos > 0 && pos < url.length()-1)
			{
				String param = url.substring(pos + 1);
				try
				{
					uriBytes = param.getBytes(ENCODING_UTF8);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				url.delete(pos, url.length());
			}
		}
		if(uriBytes != null)
		{
			if(contentBytes != null)
			{
				byte[] char_and_bytes = null;
				try
				{
					char_and_bytes = AND.getBytes(ENCODING_UTF8);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				contentBytes = ByteUtil.comboBytesArray(uriBytes,char_and_bytes,contentBytes);
			}
			else
			{
				contentBytes = uriBytes;
			}
		}
		return contentBytes;
	}
	
	/**
	 * Returns the text after the first '=' in Content-Type, so "text/html; charset=gbk" gives
	 * "gbk"; a missing header, no '=', or nothing after it gives UTF-8.
	 */
	private String getEncoding(String contentType){
		if(contentType==null){
			return ENCODING_UTF8;
		}
		int index=contentType.indexOf("=");
		if(index>=0&&contentType.length()>index+1){
			return contentType.substring(index+1);
			}
		return ENCODING_UTF8;
	}
}
