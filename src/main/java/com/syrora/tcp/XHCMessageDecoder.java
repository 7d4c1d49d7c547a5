/*
 * Cuts the byte stream into frames: a fixed int header, modeID, cmd and payload length, then the
 * payload. Partial frames are rewound so a later call can finish them. Payloads are AES-decrypted
 * when modeID is at least 20 and read as UTF-8 otherwise.
 */
package com.syrora.tcp;

import com.syrora.message.XhcMessage;
import com.syrora.util.AES;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

/**
 * 类描述：消息解码
 */

public class XHCMessageDecoder extends ByteToMessageDecoder{
	
	/**
	 * 16 bytes in total: the header and three ints.
	 */
	public static int BASE_LENTH = 4+4+4+4;//消息头\类型\编号\消息长度
	
	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> outs) throws Exception {
		if(msg.readableBytes()>=BASE_LENTH){
			int beginIndex = msg.readerIndex();
			boolean headFound = false;
			// Moves forward 4 bytes at a time, dropping each int that is not the header.
			while(msg.readableBytes() >= 4){
				beginIndex = msg.readerIndex();
				if(msg.readInt()==120104099){//消息头
					headFound = true;
					break;
				}
			}
			if(!headFound){
				return;
			}
			// Rewinds to the header, so the next call scans it again once more bytes have arrived.
			if(msg.readableBytes() < BASE_LENTH - 4){
				msg.readerIndex(beginIndex);
				return;
			}
			int modeID = msg.readInt();
			int cmd = msg.readInt();
			int dataLength = msg.readInt();
			
			if(dataLength < 0){
				throw new CorruptedFrameException("invalid data length: " + dataLength);
			}
			// For example, with dataLength 10 and only 6 bytes readable, the reader moves back to
			// the header and decoding waits for more data.
			if(msg.readableBytes() < dataLength){
				msg.readerIndex(beginIndex);
				return;
			}
			byte[] data = new byte[dataLength];
			msg.readBytes(data);
			XhcMessage xhcMessage = new XhcMessage();
			xhcMessage.head = 120104099;
			xhcMessage.modeID = modeID;
			xhcMessage.cmd = cmd;
			xhcMessage.dataLength = dataLength;
			// The threshold is the same as the encoder's. The encrypted text is built with the
			// platform's default charset.
			xhcMessage.data = modeID>=20?AES.decrypt(new String(data)):new String(data,"utf-8");
			outs.add(xhcMessage);
		}
	}

}
