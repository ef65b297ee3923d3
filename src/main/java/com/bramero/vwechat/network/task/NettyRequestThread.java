/*
 * Sends one protocol packet on its own thread and then acts as a timeout: after sleeping outTime
 * seconds, it calls the observer's update with two nulls unless release has cleared the observer
 * first. The thread starts in the constructor, so sending begins as soon as the object is built.
 */
package com.bramero.vwechat.network.task;

import com.google.protobuf.ByteString;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;

import java.util.Observer;

@NotProguard
public class NettyRequestThread {
	private TimeThread timeThread;
	private Observer observer;
	private int outTime;
	private VWTProtocol.Packet.Head head;
	private ByteString body;
	private byte[] fileByte;

	public NettyRequestThread(Observer observer, VWTProtocol.Packet.Head head, ByteString body, byte[] fileByte) {
		// 60 seconds is the only timeout the public constructor offers.
		this(observer, head, body, fileByte, 60);
	}

	public void release() {
		timeThread = null;
		observer = null;
		body = null;
		head = null;
	}

	private NettyRequestThread(Observer observer, VWTProtocol.Packet.Head head, ByteString body, byte[] fileByte,
			int outTime) {
		super();
		this.observer = observer;
		this.outTime = outTime;
		this.body = body;
		this.head = head;
		this.fileByte = fileByte;
		timeThread = new TimeThread();
		timeThread.start();
	}

	private class TimeThread extends Thread {
		@Override
		public void run() {
			if (head != null && body != null) {
				// A non-empty fileByte array selects the send that carries a file.
				if (fileByte != null && fileByte.length > 0) {
					ChatConnection.getInstance().sendRequestWithFile(null, head, body, fileByte);
				} else {
					ChatConnection.getInstance().sendRequest(head, body);
				}
			}
			try {
				// With the default of 60, this sleeps 60000 ms.
				sleep(outTime * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (observer != null) {
				observer.update(null, null);
			}
		}
	}
}
