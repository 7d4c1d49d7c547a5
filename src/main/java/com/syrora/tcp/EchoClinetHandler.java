/*
 * Connects Netty channel events to the handlers map shared with ServiceConnection. Each lookup
 * uses an exact class key. When the channel becomes active, the send handler gets the channel and
 * the get handler's callback hears connect. Reads go to the get handler, and inactivity clears the
 * channel and reports disconnect. Exceptions go to the same callback.
 */
package com.syrora.tcp;

import com.syrora.itf.ISyroraHandler;
import com.syrora.itf.impl.SyroraGetMessageHandler;
import com.syrora.itf.impl.SyroraSendMessageHandler;
import com.syrora.message.XhcMessage;
import com.syrora.util.ConnectLog;

import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;

public class EchoClinetHandler extends ChannelHandlerAdapter {
	/**
	 * This is the same map instance that ServiceConnection fills with addHandler, which keys by
	 * getClass(), so a subclass of SyroraSendMessageHandler or SyroraGetMessageHandler is not
	 * found by these lookups.
	 */
	private HashMap<Class<? extends ISyroraHandler>, ISyroraHandler> handlers = null;
	public EchoClinetHandler(HashMap<Class<? extends ISyroraHandler>, ISyroraHandler> handlers){
		this.handlers= handlers; 
	}
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		// The send handler writes through this channel, so the channel must be set before any
		// message can be sent.
		if(handlers!=null&&handlers.containsKey(SyroraSendMessageHandler.class)){
			((SyroraSendMessageHandler)handlers.get(SyroraSendMessageHandler.class)).setChannel(ctx.channel());
		}
		//连接成功
		if(handlers!=null)
		if(handlers.containsKey(SyroraGetMessageHandler.class)){
			((SyroraGetMessageHandler)handlers.get(SyroraGetMessageHandler.class)).getCallBack().connect();
		}
		ConnectLog.d("EchoClinetHandler----------channelActive");
		// Passes the event on to later handlers in the pipeline.
		super.channelActive(ctx);
	}
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg)
			throws Exception {
		// The cast to XhcMessage relies on XHCMessageDecoder coming before this handler in the
		// pipeline.
		if(handlers!=null&&handlers.containsKey(SyroraGetMessageHandler.class)){
			((SyroraGetMessageHandler)handlers.get(SyroraGetMessageHandler.class)).receverMessage((XhcMessage)msg);
		}else{
			ConnectLog.d("EchoClinetHandler-----SyroraGetMessageHandler is not exit-----");
		}
		// This logging cast runs even when no get handler is registered.
		ConnectLog.d("EchoClinetHandler-----channelRead:"+((XhcMessage)msg).data);
		// Forwards the same message object to the next handler.
		super.channelRead(ctx, msg);
	}
	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {

		super.channelReadComplete(ctx);
	}
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		// The channel is cleared first, so the send handler no longer holds the closed channel
		// before disconnect is reported.
		super.channelInactive(ctx);
		if(handlers!=null&&handlers.containsKey(SyroraSendMessageHandler.class)){
			((SyroraSendMessageHandler)handlers.get(SyroraSendMessageHandler.class)).setChannel(null);
		}
		if(handlers!=null) 
		if(handlers.containsKey(SyroraGetMessageHandler.class)){
			((SyroraGetMessageHandler)handlers.get(SyroraGetMessageHandler.class)).getCallBack().disconnect();
		}
		ConnectLog.d("EchoClinetHandler-----channelInactive:");
	} 
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
			throws Exception {
		// A ReadTimeoutHandler earlier in the pipeline raises its timeout as an exception, and
		// that exception also arrives here and is passed on to the callback.
		super.exceptionCaught(ctx, cause);
		if(handlers!=null) 
		if(handlers.containsKey(SyroraGetMessageHandler.class)){
			((SyroraGetMessageHandler)handlers.get(SyroraGetMessageHandler.class)).getCallBack().exceptionCaught(cause);
		}
	}
	
}
