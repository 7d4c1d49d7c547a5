package com.syrora.tcp;

import com.syrora.itf.IConnection;
import com.syrora.itf.ISyroraHandler;
import com.syrora.itf.impl.SyroraErrMessageHandler;
import com.syrora.util.ConnectLog;
import com.syrora.util.SyroraException;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：TCP链接
 */
public class ServiceConnection extends Thread implements IConnection{
	/**
	 * Handlers are keyed by their concrete class, so each class holds one handler. Adding a second
	 * handler of the same class replaces the first.
	 */
	private HashMap<Class<? extends ISyroraHandler>, ISyroraHandler> handlers = null;
	private String serverIP = null;
	private int serverPort = 0;
	private EventLoopGroup group;
	
	public ServiceConnection(){
		this.handlers = new HashMap<Class<? extends ISyroraHandler>, ISyroraHandler>(); 
	}
	/**
	 * The connect call blocks until the channel closes. Failures go to SyroraErrMessageHandler
	 * when one is registered; otherwise they are dropped.
	 */
	@Override
	public void run() {
		try{
			this.connect();
		}catch(Exception e){
			if(handlers.get(SyroraErrMessageHandler.class)!=null){
				((SyroraErrMessageHandler)handlers.get(SyroraErrMessageHandler.class)).err(e);
			}
		}
	}
	@Override
	public ServiceConnection setServerIP(String serverIP)
			throws SyroraException {
		this.serverIP = serverIP;
		return this;
	}
	@Override
	public ServiceConnection setPort(int serverPort) {
		this.serverPort = serverPort;
		return this;
	}

	@Override
	public IConnection connect() throws Exception {
		ConnectLog.d("connectToServer--ip:"+serverIP+"  serverPort:"+serverPort);
		// A new event loop group is made on each connect and shut down in the finally block, so
		// each connection owns its own threads.
		group = new NioEventLoopGroup(); 
		try {
			Bootstrap b = new Bootstrap();
			b.group(group).channel(NioSocketChannel.class) 
					.option(ChannelOption.TCP_NODELAY, true)
					.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 1000)
					.handler(new ChannelInitializer<SocketChannel>() { 
						@Override
						protected void initChannel(SocketChannel ch)
								throws Exception {
							// The decoder sits ahead of EchoClinetHandler, so the handler receives
							// XhcMessage objects. The ReadTimeoutHandler closes the channel after
							// 120 s with no inbound data and reports a ReadTimeoutException
							// through exceptionCaught.
							ch.pipeline().addLast(new XHCMessageDecoder());
							ch.pipeline().addLast(new XHCMessageEncoder());
							ch.pipeline().addLast(new ReadTimeoutHandler(120));
							// Each channel gets a new handler, but all of them share this handlers
							// map.
							ch.pipeline().addLast(new EchoClinetHandler(handlers));
						}
					});
			// This blocks the calling thread for the whole life of the connection.
			ChannelFuture future = b.connect(serverIP, serverPort).sync();
	        future.channel().closeFuture().sync();
		} finally { 
			group.shutdownGracefully();
		}
		return this;
	}
	
	@Override
	public IConnection disconnect() {
		try{
			// Shutting the group closes the channel, which lets connect return. The handlers present
			// now are removed once the group has terminated, so handlers must be added again before
			// the next connect.
			if(group!=null){
				final HashMap<Class<? extends ISyroraHandler>, ISyroraHandler> cleared = new HashMap<Class<? extends ISyroraHandler>, ISyroraHandler>(handlers);
				group.shutdownGracefully().addListener(new FutureListener<Object>() {
					@Override
					public void operationComplete(Future<Object> f) {
						for(Map.Entry<Class<? extends ISyroraHandler>, ISyroraHandler> entry : cleared.entrySet()){
							if(handlers.get(entry.getKey())==entry.getValue()){
								handlers.remove(entry.getKey());
							}
						}
					}
				});
			}else{
				handlers.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return this;
	}
	@Override
	public IConnection addHandler(ISyroraHandler handler) {
		// A subclass instance is stored under its own class, so lookups by the base class, such as
		// SyroraGetMessageHandler.class, will not find it.
		handlers.put(handler.getClass(), handler);
		return this;
	}

}
