/*
 * Mutable message record carried through the send queue, where the what field picks the route.
 */
package com.syrora.message;

public class XhcMessage implements IXhcMessage{

	public int head = 120104099;// 包头
	public int cmd;// 命令
	public int modeID;// 模块ID
	

	public int what = 0;
	/********* HTTP 提交相关 ************/
	public String data;// 数据
	public int dataLength;
	public Exception e;
	public String url = null;
	
	
	public void setData(String inData) throws Exception{
		data = inData;
		// The byte count uses the platform default charset, so it can differ from the character
		// count; a null argument throws NullPointerException.
		dataLength = data.getBytes().length;
	}


}
