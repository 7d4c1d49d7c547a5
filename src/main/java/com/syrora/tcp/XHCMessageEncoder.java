/*
 * Writes each message as the header, modeID, cmd, payload byte length and payload. Data is
 * AES-encrypted first when modeID is at least 20.
 */
package com.syrora.tcp;

import com.syrora.message.XhcMessage;
import com.syrora.util.AES;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 类描述：消息编码
 */

public class XHCMessageEncoder extends MessageToByteEncoder<XhcMessage>{
	@Override
	protected void encode(ChannelHandlerContext ctx, XhcMessage msg,
			ByteBuf out) throws Exception {
		//头部
		out.writeInt(120104099);
		//模块编号与命令ID
		out.writeInt(msg.modeID);//模块编号
		out.writeInt(msg.cmd);//命令ID
		//数据内容
		if(msg.modeID>=20){//模块编号小于20不加密，其余加密
			// This overwrites msg.data, so the caller's message object holds the ciphertext
			// afterwards.
			msg.data = AES.encrypt(msg.data);//加密处理
		}
		// The length is the byte count in the default charset, not the number of characters.
		out.writeInt(msg.data.getBytes().length);
		out.writeBytes(msg.data.getBytes());
	}

}
