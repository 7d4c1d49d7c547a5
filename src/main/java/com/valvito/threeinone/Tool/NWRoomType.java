package com.valvito.threeinone.Tool;

/**
 * 
 * 类: NWRoomType <br>
 * 描述: 房间 类型枚举<br>
 */
public enum NWRoomType {

	Genaral(0), // 普通房间
	KeTing(1), // 客厅
	Kitchen(2), // 厨房
	Study(3), // 书房
	Restaurant(4), // 餐厅
	toilet(5), // 卫生间
	Bathroom(6), // 浴室
	Children(7), // 儿童房
	Bedroom(8), // 卧室
	Entertainment(9), // 娱乐间
	balcony(10); // 阳台

	private final int value;

	private NWRoomType(int value) {
		this.value = value;
	}

	/**
	 * Returns the explicit code, not ordinal(). The codes equal the ordinals now, but a constant
	 * inserted mid-list must leave the other codes as they are.
	 */
	public int getType() {
		return value;
	}
}
