/*
 * Runs a UDP echo listener on a background thread that the constructor starts. The thread binds
 * the port, receives datagrams of up to 1024 bytes, keeps the latest payload as text for
 * GetRevPack to hand out once, and sends each datagram back to its sender until stopRev sets the
 * stop flag and closes the socket.
 */
package com.syrora.udp;

import com.valvito.threeinone.Tool.LogUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UdpServer extends Thread implements Runnable {

	private final int MAX_LENGTH = 1024;
	private volatile DatagramSocket datagramSocket;
	private volatile String strRecv;
	private int nPort, nTimeout;
	private volatile boolean bStop = false, bGotData=false;

	public UdpServer(int port, int nTimeout) {
		nPort = port;
		this.nTimeout = nTimeout;
		// The socket is bound on the new thread, so it may not exist yet when the constructor
		// returns.
		process();
	}

	public void init(int port, int nTimeout) {
		try {
			datagramSocket = new DatagramSocket(port);
			// With a non-zero timeout, receive throws after that many milliseconds of silence; the
			// inner catch logs it and the loop keeps waiting.
			datagramSocket.setSoTimeout(nTimeout);
			LogUtil.i("happy", "udp服务端已经启动！");
		} catch (Exception e) {
			datagramSocket = null;
			LogUtil.i("happy", "udp服务端启动失败！");
			e.printStackTrace();
		}
	}

	public void process() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					init(nPort, nTimeout);
					if (datagramSocket == null)
						return;
					while (!bStop) {
						try {
							byte[] buf = new byte[MAX_LENGTH];
							// 创建一个数据包 length为数据包长度
							DatagramPacket packet = new DatagramPacket(buf,
									buf.length);
							receive(packet);
							strRecv = new String(packet.getData(), 0,
									packet.getLength());
							bGotData = true;
							LogUtil.i("happy", "接收数据包" + strRecv);
							byte[] data = new byte[packet.getLength()];
							System.arraycopy(packet.getData(), 0, data, 0,
									packet.getLength());
							// Cutting the buffer to the received length makes the reply as long as
							// the request, and the sender address that receive set is kept, so the
							// echo goes back to it.
							packet.setData(data);
							response(packet);
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.i("happy", "udp线程出现异常：" + e.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public void receive(DatagramPacket packet) throws Exception {
		if (datagramSocket.isClosed() || bStop)
			return;

		datagramSocket.receive(packet);
	}

	public void response(DatagramPacket packet) throws Exception {
		if (datagramSocket.isClosed() || bStop)
			return;
		// 发送 
		datagramSocket.send(packet);
	}

	public void stopRev() {
		bStop = true;
		if (datagramSocket == null)
			return;
		if (datagramSocket.isConnected())
			datagramSocket.disconnect();

		if (!datagramSocket.isClosed())
			datagramSocket.close();
	}
	
	public String GetRevPack( ) {
		if (bGotData) {
			bGotData = false;
			return strRecv;
		} else
			return "";
	}
}
