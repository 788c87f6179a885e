/*
 * Runs a single shared client that logs in to a server over one main connection, keeps the session
 * alive with heartbeats and turns server replies and connection errors into events for its
 * observers. A login goes through an AsyncTask into logins, which first calls logout to get a
 * fresh pool, then opens the main connection and sends a token-bearing login packet. Incoming
 * packets are queued together with their port name, and a trigger is submitted to the shared
 * executor. Events go through fireUMEvent to each listener's ckEvent; this client is itself a
 * listener. ckEvent updates the global login flag, starts or stops heartbeats and notifies
 * observers with numeric codes.
 */
package com.dorlenor.im.event;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorlenor.im.BasicFamilyProcessor;
import com.dorlenor.im.ProcessRouter;
import com.dorlenor.im.QVClient;
import com.dorlenor.im.ResendTrigger;
import com.dorlenor.im.http.in.LoginReplyPacket;
import com.dorlenor.im.http.out.KeepAlivePacket;
import com.dorlenor.im.http.out.LoginPacket;
import com.dorlenor.im.http.out.LogoutPacket;
import com.dorlenor.im.socke.socketinterface.ConnectionPolicyFactory;
import com.dorlenor.im.socke.socketinterface.IConnection;
import com.dorlenor.im.socke.socketinterface.IConnectionPolicy;
import com.dorlenor.im.socke.socketinterface.IConnectionPolicyFactory;
import com.dorlenor.im.socke.socketinterface.IConnectionPool;
import com.dorlenor.im.socke.socketinterface.IConnectionPoolFactory;
import com.dorlenor.im.socket.event.KeepAliveTrigger;
import com.dorlenor.im.socket.event.PacketEvent;
import com.dorlenor.im.socket.event.PacketEventTrigger;
import com.dorlenor.im.socket.packet.ErrorPacket;
import com.dorlenor.im.socket.packet.InPacket;
import com.dorlenor.im.socket.packet.OutPacket;
import com.dorlenor.im.socket.packet.Packet;
import com.dorlenor.im.socket.packet.QVPort;
import com.dorlenor.ui.database.MainListData;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 通信客户端
 * 
 */
public class QVSClient implements IUSListener, PrepareClient.ReadyResponse {
	
	private static final String tag = "QVSClient";
	
	/**
	 * Created lazily by getQVSClientInstance; every caller shares this one object.
	 */
	private static QVSClient usClientInstance;
	
	/**
	 * Static, so it is shared by all clients; the constructor and release keep its client count in
	 * step.
	 */
	public final static SingleExecutor executor = new SingleExecutor();
	
	protected static final int PROCESSOR_COUNT = 1;
	
	/* 用户名 */
	private String user;
	
	private String loginServer;
	
	/**
	 * Live listener list; fireUMEvent iterates umListenersBackup instead, so the list can change
	 * without disturbing a dispatch in progress.
	 */
	private LinkedList<IUSListener> umListeners;
	private LinkedList<IUSListener> umListenersBackup;
	private IConnectionPool pool;
	private IConnectionPoolFactory poolFactory;
	protected Callable<Object> packetEventTrigger;
	protected ResendTrigger<Object> resendTrigger;
	protected Runnable keepAliveTrigger;
	protected ScheduledFuture keepAliveFuture;
	private IConnectionPolicyFactory policyFactory;
	/**
	 * When true, the next checkListenerChange copies umListeners into the backup and clears the
	 * flag.
	 */
	private boolean listenerChanged;
	/**
	 * Read and written only through the synchronized addIncomingPacket and removeIncomingPacket,
	 * which keep it consistent across threads.
	 */
	protected Queue<InPacket> receiveQueue;
	/**
	 * Holds the port name each queued packet arrived on; getConnectionPolicy removes the entry, so
	 * each packet can be looked up only once.
	 */
	protected Map<InPacket, String> inConn;
	// 通知观察者
	public ArrayList<IObserver> notifyObservers;
	/**
	 * Counts heartbeats sent since the last keep-alive reply, guarded by lock; once it reaches 2,
	 * the next keepAlive call ends the session.
	 */
	private Integer keepAliveCount = 0;
	public short wAudioRtpPort, wAudioRtcpPort, wVideoRtpPort, wVideoRtcpPort;
	/**
	 * True while a login is in progress or the session is up; cleared by every logout and failure
	 * path.
	 */
	private boolean loggingUS;
	public boolean loginRedirect;
	private ProcessRouter router;

	/**
	 * Whatever the previous status, this resets it to INITIAL.
	 */
	public void initial() {
		synchronized (lock) {
			status = INITIAL;
		}
	}

	/**
	 * The status moves to SENDING only from INITIAL; from any other status the call does nothing.
	 */
	public void start() {
		synchronized (lock) {
			if (status != INITIAL) {
				return;
			} else {
				status = SENDING;
			}
		}
	}

	public boolean isRunning() {
		if (status == SENDING) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInitial() {
		if (status == INITIAL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both branches end in STOP, so the status is STOP after the call whatever it was before.
	 */
	public void stop() {
		synchronized (lock) {
			if (!isRunning()) {
				status = STOP;
				return;
			} else {
				status = STOP;
			}
		}
	}

	public static final int STOP = 0;
	public static final int INITIAL = 1;
	public static final int TESTING = 2;
	public static final int SENDING = 4;
	public Object lock = new Object();
	public int status = STOP;
	public long consumeTime = 0;
	public static int NEW_MESSAGE_NUM = 0;
	
    /**
     * Runs logins off the main thread; its two string parameters are the server and the port as
     * text.
     */
    public class loginTask extends AsyncTask<String, Integer, Void> implements Handler.Callback { 
        private boolean running = true; 
       
        @Override 
        protected void onPostExecute(Void result) { 
            // Cancelling on completion sends the task through onCancelled, which clears running.
            cancel(true); 
        } 
       
        @Override 
        protected void onCancelled() { 
            running = false; 
            super.onCancelled(); 
        } 
       
        protected boolean isRunning(){ 
            return running; 
        } 
       
        @Override 
        protected void onPreExecute() { 
        	
        } 
        
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The port arrives as a string, so a non-numeric value fails here and is reported
				// through the same 1794 notification as any other login error.
				logins(params[0], Integer.parseInt(params[1]));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				QVClient.getInstance().notifyObservers(1794, 1, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				QVClient.getInstance().notifyObservers(1794, 1, e.getMessage());
			}
			return null;
		}
    }

	/**
	 * Private, so instances come only from getQVSClientInstance.
	 */
	private QVSClient() {
		umListeners = new LinkedList<IUSListener>();
		umListenersBackup = new LinkedList<IUSListener>();
		receiveQueue = new LinkedList<InPacket>();
		notifyObservers = new ArrayList<IObserver>();
		loggingUS = false;
		loginRedirect = false;
		listenerChanged = false;
		// The client registers itself in both lists so that its own ckEvent receives every event
		// it fires.
		umListeners.add(this);
		umListenersBackup.add(this);
		packetEventTrigger = new PacketEventTrigger<Object>(this);
		keepAliveTrigger = new KeepAliveTrigger(this);
		resendTrigger = new ResendTrigger<Object>(this);
		inConn = new HashMap<InPacket, String>();
		policyFactory = new ConnectionPolicyFactory();
		router = new ProcessRouter(this, QVSClient.PROCESSOR_COUNT);
		router.installProcessor(new BasicFamilyProcessor(this));
		// Raises the shared executor's client count; release lowers it again.
		executor.increaseClient();
	}

	public static synchronized QVSClient getQVSClientInstance() {
		if (usClientInstance == null)
			usClientInstance = new QVSClient();
		return usClientInstance;
	}

	public void addResendPacket(OutPacket packet, String port) {
		resendTrigger.add(packet, port);
	}

	public void sendPacketAnyway(OutPacket packet, String port) {
		pool.send(port, packet, true);
	}

	public void setConnectionPoolFactory(IConnectionPoolFactory poolFactory) {
		this.poolFactory = poolFactory;
	}

	public IConnectionPolicyFactory getConnectionPolicyFactory() {
		return policyFactory;
	}

	public IConnectionPool getConnectionPool() {
		return pool;
	}

	/**
	 * pool is null until logout has run once (logins calls it first), so connection lookups need a
	 * login attempt before them.
	 */
	public synchronized IConnection getConnection(InetSocketAddress address) {
		return pool.getConnection(address);
	}

	public synchronized IConnection getConnection(String name) {
		return pool.getConnection(name);
	}

	public synchronized void releaseConnection(String name) {
		if (pool != null) {
			pool.release(name);
		}
	}

	/**
	 * Looks up the port name the packet arrived on, then that connection's policy; null when no
	 * connection has that name.
	 */
	public synchronized IConnectionPolicy getConnectionPolicy(InPacket in) {
		String id = inConn.remove(in);
		IConnection con = getConnection(id);
		if (con != null) {
			return con.getPolicy();
		} else {
			return null;
		}
	}

	public IConnectionPoolFactory getConnectionPoolFactory() {
		return poolFactory;
	}

	public synchronized InPacket removeIncomingPacket() {
		return receiveQueue.poll();
	}

	/**
	 * Null packets are dropped. A packet is queued and mapped to its port before the trigger is
	 * submitted, so the trigger finds both when it runs.
	 */
	public synchronized void addIncomingPacket(InPacket packet, String portName) {
		if(packet == null){
			return;
		}
		Log.e(tag, "服务器返回包，添加到 队列");
		receiveQueue.offer(packet);
		inConn.put(packet, portName);
		executor.submit(packetEventTrigger);
	}

	public String getLoginServer() {
		return loginServer;
	}

	public void setLoginServer(String loginServer) {
		this.loginServer = loginServer;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	private synchronized boolean isListenerChanged() {
		return listenerChanged;
	}

	private synchronized void setListenerChanged(boolean b) {
		this.listenerChanged = b;
	}

	public void setLoginRedirect(boolean loginRedirect) {
		this.loginRedirect = loginRedirect;
	}

	private synchronized void checkListenerChange() {
		if (isListenerChanged()) {
			umListenersBackup.clear();
			umListenersBackup.addAll(umListeners);
			setListenerChanged(false);
		}
	}

	public void firePacketArrivedEvent(PacketEvent e) {
		Log.e(tag,"退出===========001");
		router.packetArrived(e);
	}

	/**
	 * Each listener gets the event in snapshot order, on the caller's thread.
	 */
	public void fireUMEvent(QVEvent e) {
		checkListenerChange();
		int size = umListenersBackup.size();
		for (int i = 0; i < size; i++) {
			umListenersBackup.get(i).ckEvent(e);
		}
	}

	/**
	 * Needs poolFactory set, because a fresh pool is always created near the end. A logout packet
	 * is sent only when the global flag shows a successful login.
	 */
	public void logout() {
		boolean isLoggedIn = QVClient.getInstance().isIsLoginSuccess();
		if (pool != null) {
			IConnection con = pool.getConnection(QVPort.MAIN.name);
			if (con != null) {
				con.clearSendQueue();
				if (isLoggedIn) {
					LogoutPacket packet = new LogoutPacket();
					pool.send(QVPort.MAIN.name, packet, false);
				}
				// Gives the queued logout packet 100 ms to go out before the main connection is
				// released.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				releaseConnection(QVPort.MAIN.name);
			}
			pool.dispose();
		}
		loggingUS = false;
		loginRedirect = false;
		QVClient.getInstance().setIsLoginSuccess(false);
		// The new pool is created but not started here; logins starts it before sending.
		pool = poolFactory.newPool();
		if (keepAliveFuture != null) {
			keepAliveFuture.cancel(true);
			keepAliveFuture = null;
		}
		// Stops the 10-second heartbeat loop that logins scheduled.
		handlerService.removeCallbacks(runnableService);
		resendTrigger.clear();
	}

	public void setLoggingUS(boolean loggingUS) {
		this.loggingUS = loggingUS;
	}

	// 被T,不能还原
	public void kickLogout() {
		if (pool != null) {
			IConnection con = pool.getConnection(QVPort.MAIN.name);
			if (con != null) {
				con.clearSendQueue();
				releaseConnection(QVPort.MAIN.name);
			}
			pool.dispose();
		}
		loggingUS = false;
		loginRedirect = false;
		QVClient.getInstance().setIsLoginSuccess(false);
		pool = poolFactory.newPool();
		if (keepAliveFuture != null) {
			keepAliveFuture.cancel(true);
			keepAliveFuture = null;
		}
		handlerService.removeCallbacks(runnableService);
		resendTrigger.clear();
	}


	public void readySuccess() {

	}

	@Override
	public void ckEvent(QVEvent e) {
		Log.e("resultlogin", "什么时候执行");
		Log.e("resultlogin", e.type + "--");
		// Maps each event type to session state changes and an observer code; types not listed
		// here are ignored.
		switch (e.type) {
		// 比如间隔1分钟没有收到服务器的包,或者重发5次还未收到服务器的响应——报评超时
		case QVEvent.USER_KEEP_ALIVE_FAIL:
			processKeepAliveFail();
			break;

		case QVEvent.USER_KEEP_ALIVE_OK:
			Log.e(tag,"心跳包成功");
			processKeepAliveSuccess(e);
			break;
		case QVEvent.ERROR_CONNECTION_BROKEN:
		case QVEvent.ERROR_NETWORK:
			// processError acts only on ErrorPacket sources, but the flags below are reset and
			// observers notified for either error type.
			processError(e);
			QVClient.getInstance().setIsLoginSuccess(false);
			loggingUS = false;
			QVClient.getInstance().notifyObservers(263, QVEvent.ERROR_CONNECTION_BROKEN, null);
			break;

		case QVEvent.LOGIN_OK:
			Log.e(tag,"登录成功");
			processLoginSuccess();
			QVClient.getInstance().setIsLoginSuccess(true);
			setLoggingUS(true);
			// A LOGIN_OK event is expected to carry a LoginReplyPacket as its source; its mCode is
			// passed on to observers.
			LoginReplyPacket packet = (LoginReplyPacket) e.getSource();
			QVClient.getInstance().notifyObservers(1793, 0, packet.mCode);
			break;
		case QVEvent.LOGIN_FAIL:
			Log.e(tag,"登录失败");
			QVClient.getInstance().setIsLoginSuccess(false);
			QVClient.getInstance().notifyObservers(1794, 1, null);
			logout();
			break;
		case QVEvent.SYS_KICKED:   //被t(有人在其他地方登录)
			Log.e(tag,"退出========2");
			kickLogout();
			QVClient.getInstance().notifyObservers(1549, QVEvent.SYS_KICKED, null);
			break;
		case QVEvent.CLL_IN:
			Log.e(tag,"来电");
			QVClient.getInstance().notifyObservers(
					1824, //来电
					QVEvent.CLL_IN, null);
			break;

		default:// 可能是收到其他包
			break;
		}
	}


	/**
	 * Does nothing if the global flag already shows success. Otherwise it sends one heartbeat at
	 * once and then schedules one every 60000 ms after a first delay of 60000 ms.
	 */
	private void processLoginSuccess() {
		if (!QVClient.getInstance().isIsLoginSuccess()) {
			keepAliveCount = 0;
			QVClient.getInstance().setIsLoginSuccess(true);
			loggingUS = false;
			keepAlive();
			keepAliveFuture = executor.scheduleWithFixedDelay(keepAliveTrigger,
					1000 * 60 * 1, 1000 * 60 * 1, TimeUnit.MILLISECONDS);
		}
	}

	public synchronized void release() {
		notifyObservers.clear();
		executor.decreaseClient();
	}

	/**
	 * Always returns the fixed text "ERROR", whatever exception and packet it is given.
	 */
	public String generateCrashReport(Throwable e, Packet p) {
		return "ERROR";
	}
	
	/**
	 * Ignores a null or empty address or a port that is not positive, so no task starts.
	 */
	public void userLogins(String ipaddress,int port){
		if(ipaddress != null && ipaddress.length() > 0 && port > 0){
			Log.e("startLoginTask", "userLogins=======111");
			startLoginTask(ipaddress, port);
		}
	}

	private void TestYuMingToIP(){
		// 域名解析
			InetAddress address =  null;
			try {
			 address = InetAddress.getByName("");  
			this.loginServer = address.getHostAddress();  
			} catch (UnknownHostException e) {
			e.printStackTrace();  
			}
			/**
			* 获取本地的ip地址
			*/
			InetAddress inetaddress =  null;

			try {
			inetaddress = InetAddress.getLocalHost();  
			} catch (UnknownHostException e) {
			e.printStackTrace();  
			}
	}

	/**
	 * The port is turned into text here and parsed back in doInBackground.
	 */
	public void startLoginTask(String server, int p) {
		new loginTask().execute(server,p+"");
	}
	/**
	 * Starts with logout to drop any earlier connection and get a fresh pool. A port of 0 falls
	 * back to 8082. Failures are reported with 1794.
	 */
	protected void logins(String server, int p) throws Exception {
		// Without a pool factory, no pool can be made, so the failure is reported at once.
		if (poolFactory != null) {
			Log.e("QVSClient=logins", "11111111");
			this.logout();
			try {
				// logout has just cleared the flag, so this return is taken only if another thread
				// has set it again in the meantime.
				if (QVClient.getInstance().isIsLoginSuccess()) {
					return;
				}
				Log.e("QVSClient==", "Server:"+server+";=p:" +p);
				if (p == 0) {
					p = 8082;
				}
				loggingUS = true;
				Log.e("HTTCP", "登录TCP服务器：server："+server+",p"+p+"=====1");
				IConnection con = QVPort.MAIN.create(
						this,
						new InetSocketAddress(server, p),
						null, null, null, false);
				LoginPacket packet = new LoginPacket();
				packet.setmToken(MainListData.getInstance().getmUserInfoItem().getLointoken());
				// The pool is started before the connection and before anything is sent on it.
				pool.start();
				con.start();
				Log.e(tag,packet.getLoginJsonObject()+"");
				pool.send(QVPort.MAIN.name, packet, false);
				Log.e(tag,"退出========16");
				// 1000*60*4 + 30*1000 = 270000 ms, so the 10-second heartbeat loop begins 4.5
				// minutes after the login packet is sent.
				handlerService.postDelayed(runnableService, 1000*60*4+30*1000);
			} catch (Exception e) {
				Log.e(tag,"错误");
				e.printStackTrace();
				loggingUS = false;
				QVClient.getInstance().setIsLoginSuccess(false);
				QVClient.getInstance().notifyObservers(1794, 1, e.getMessage());
			}
		} else {
			loggingUS = false;
			QVClient.getInstance().setIsLoginSuccess(false);
			QVClient.getInstance().notifyObservers(
					1794, 1, "内存被释放  程序调用system。exit()");
		}
	}

	public boolean isLoggingUS() {
		return loggingUS;
	}

	
	/**
	 * 获取系统时间
	 * @return
	 */
	private String getSystemDataTime() {
		 
		// Uses the hh pattern, so the hour is on a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		return sDateFormat.format(new Date());
	}
	
	/**
	 * Called by both the scheduled keepAliveTrigger and runnableService, so both raise the same
	 * counter.
	 */
	public void keepAlive() {
		Log.e("QVSCLIent","发送心跳包====");
		if (QVClient.getInstance().isIsLoginSuccess()) {
			// Example: two heartbeats sent with no USER_KEEP_ALIVE_OK in between leave the count
			// at 2, so the third call ends the session instead of sending.
			if (keepAliveTimeout()) {
				// 已经发了两个空响应,还没有回应
				processKeepAliveFail();
			} else {
				KeepAlivePacket packet = new KeepAlivePacket();
				countKeepAlive();
				pool.send(QVPort.MAIN.name, packet, false);
			}
		}
	}

	private boolean keepAliveTimeout() {
		synchronized (lock) {
			return keepAliveCount >= 2;
		}
	}

	private void countKeepAlive() {
		synchronized (lock) {
			keepAliveCount++;
		}
	}
	
	/**
	 * Notifies observers with 1808 before logout resets the pool and cancels both heartbeat
	 * timers.
	 */
	private void processKeepAliveFail() {
		QVClient.getInstance().setIsLoginSuccess(false);
		QVClient.getInstance().notifyObservers(1808, QVEvent.USER_KEEP_ALIVE_FAIL, null);
		loggingUS = false;
		this.logout();
	}

	private void processLoginTimeout() {
		QVClient.getInstance().setIsLoginSuccess(false);
		loggingUS = false;
		this.logout();
	}

	/**
	 * Releases the connection named in the ErrorPacket before logout disposes the rest of the
	 * pool.
	 */
	private void processError(QVEvent e) {
		if (e.getSource() instanceof ErrorPacket) {
			ErrorPacket packet = (ErrorPacket) e.getSource();
			releaseConnection(packet.connectionId);
			QVClient.getInstance().setIsLoginSuccess(false);
			loggingUS = false;
			logout();
		}
	}

	/**
	 * A keep-alive reply resets the counter, so the session survives as long as replies arrive
	 * before two heartbeats go unanswered.
	 */
	private void processKeepAliveSuccess(QVEvent e) {
		synchronized (lock) {
			keepAliveCount = 0;
		}
	}
	/**
	 * Created when the client is constructed, so the runnable runs on the looper of the thread
	 * that first called getQVSClientInstance.
	 */
	Handler handlerService = new Handler();
	/**
	 * Re-posts itself every 10000 ms until logout or kickLogout removes it.
	 */
	Runnable runnableService = new Runnable() {
		@Override
		public void run() {
			keepAlive();
			handlerService.postDelayed(this, 10 * 1000);
		}
	};
	
}
