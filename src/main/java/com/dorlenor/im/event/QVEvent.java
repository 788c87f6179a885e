/*
 * Carries a notification whose type and operation fields hold codes from the constants below.
 * Neither constructor sets these fields, so the sender assigns them after construction.
 */
package com.dorlenor.im.event;

import java.util.EventObject;

public class QVEvent extends EventObject {
	private static final long serialVersionUID = -2834141251489252806L;
	public int type;
	public int operation;

	/**
	 * Most codes are grouped by their high hex digit: 0x1xxx errors, 0x0xxx login results, 0x4xxx
	 * messages, 0x7xxx system notices, 0x800x keep-alive and server changes.
	 */
	public static final int ERROR_CONNECTION_BROKEN = 0x1000; //服务失效 需重新登录
	public static final int ERROR_NETWORK = 0x1001; //网络异常
	public static final int ERROR_PROXY = 0x1002; //代理异常 
	public static final int ERROR_RUNTIME = 0x1003; //状态异常
	public static final int LOGIN_OK = 0x0000;
	public static final int LOGIN_FAIL = 0x0001;
	public static final int LOGIN_REDIRECT = 0x0002;
	public static final int LOGIN_UNKNOWN_ERROR = 0x5006;
	public static final int IM_DUPLICATED = 0x4003;  //重复接收
	public static final int IM_RECEIVED = 0x4004;
	public static final int IM_SEND_OK = 0x4005; 
	public static final int IM_SEND_FAIL = 0x4006;

	public static final int CHANGE_SERVER = 0x800E; // 需切换服务器

	public static final int SYS_BROADCAST_RECEIVED = 0x7004; //收到群发消息
	public static final int REPLY_SYS_BROADCAST_RECEIVED = 0x7005; //回复群发窗口消息
	public static final int SYS_KICKED = 0x7006; //其他地方登录，被踢
	public static final int SYS_TIMEOUT = 0x7009; //长时间未连接
	
	public static final int USER_KEEP_ALIVE_FAIL = 0x800A; // 保持在线失败
	public static final int USER_KEEP_ALIVE_OK = 0x800B; // 保持在线成功
	public static final int USER_KEEP_ALIVE_REDIRECT = 0x800C; // 保持在线迁移
	public static final int CLL_IN = 0x0086; //主动呼叫

	/**
	 * EventObject rejects a null source, so a fresh Object serves as the source.
	 */
	public QVEvent() {
		this(new Object());
	}

	public QVEvent(Object source) {
		super(source);
	}
}
