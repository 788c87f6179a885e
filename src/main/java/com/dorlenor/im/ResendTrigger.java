/*
 * A self-rescheduling timer task that watches sent packets for timeouts. add queues a packet
 * together with the name of the connection it went out on, and a matching ack removes it. call
 * runs on QVSClient.executor and handles each packet whose timeout has passed, either by resending
 * it on the same connection or by posting an ErrorPacket as incoming. The constructor schedules
 * the first run 5000 ms out, and each run schedules the next for when the head packet expires, or
 * 5000 ms when the queue is empty. Only the head packet's timeout sets that delay.
 */
package com.dorlenor.im;

import com.dorlenor.im.event.QVSClient;
import com.dorlenor.im.socke.socketinterface.IConnection;
import com.dorlenor.im.socket.packet.ErrorPacket;
import com.dorlenor.im.socket.packet.InPacket;
import com.dorlenor.im.socket.packet.OutPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 重发任务调度器
 *
 */
public class ResendTrigger<T> implements Callable<T> {

	private QVSClient client;
	
	/**
	 * 存储超时的报文
	 */
	private Queue<OutPacket> timeoutQueue;
	private Map<OutPacket, String> toPort;
	
	/**
	 * Set by remove() to the connection name of the packet just taken from the queue, and read by
	 * call right after that.
	 */
	private String portName;
	/**
	 * 添加超时报文
	 */
	public synchronized void add(OutPacket e, String name) {
		timeoutQueue.offer(e);
		toPort.put(e, name);
	}

	/**
	 * 清空重发队列
	 */
	public synchronized void clear() {
		timeoutQueue.clear();
		toPort.clear();
	}

	public ResendTrigger(QVSClient client) {
		this.client = client;
		timeoutQueue = new LinkedList<OutPacket>();
		toPort = new HashMap<OutPacket, String>();
		QVSClient.executor.schedule(this, 5000, TimeUnit.MILLISECONDS);
	}

	/**
	 * 获取队列头元素
	 */
	public synchronized OutPacket get() {
		return timeoutQueue.peek();
	}

	/**
	 * 出队
	 */
	public synchronized OutPacket remove() {
		OutPacket ret = timeoutQueue.poll();
		if (ret != null) {
			portName = toPort.remove(ret);
		}
		return ret;
	}

	/**
	 * 移除超时队列中的接受到ack的元素
	 */
	public synchronized void remove(InPacket ack) {
		Iterator<OutPacket> i = timeoutQueue.iterator();
		while (i.hasNext()) {
			OutPacket e = i.next();
			if (ack.equals(e)) {
				toPort.remove(e);
				i.remove();
				break;
			}
		}
	}

	/**
	 * 获取调度器的下次执行时间
	 */
	private long getTimeoutLeft() {
		OutPacket e = this.get();
		if (e == null) {
			return 5000;
		} else {
			// Milliseconds until the head packet's absolute timeout; zero or less means it is
			// already due. For example, a timeout of 10000 with the clock at 10250 gives -250.
			return e.getTimeout() - System.currentTimeMillis();
		}
	}

	/**
	 * 处理超时的报文事件
	 */
	private void fireOperationTimeOutEvent(OutPacket packet, String port) {
		// Error code 1 with the client's user. The expired packet goes along in timeoutPacket so
		// that handlers can tell which request timed out.
		ErrorPacket errorPacket = new ErrorPacket(1, client.getUser());
		errorPacket.timeoutPacket = packet;
		client.addIncomingPacket(errorPacket, port);
	}

	/**
	 * 调度器调用
	 */
	@Override
	public T call() throws Exception {

		OutPacket t;
		long time = getTimeoutLeft();
		// Loops while the head is due, so one run can handle several expired packets. A packet
		// whose connection is gone, or that the connection policy already marks as replied, is
		// dropped without any event.
		while (time <= 0) {
			t = remove();
			IConnection port = client.getConnection(portName);
			if (port != null && t != null
					&& !port.getPolicy().isReplied(t, false)) {
				if (t.needResend()) {// 如果超时的报文需要重发，将其进行重发操作
					client.sendPacketAnyway(t, portName);
				} else {
					fireOperationTimeOutEvent(t, portName);// 发出报文超时错误的消息
				}
			}
			time = getTimeoutLeft();
		}
		// Reschedules itself with the remaining delay: if the new head is due in 1200 ms, the next
		// run comes then.
		QVSClient.executor.schedule(this, time, TimeUnit.MILLISECONDS);
		return null;
	}

}
