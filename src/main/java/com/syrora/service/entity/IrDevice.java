/*
 * Holds one IR device record as a plain bean: id, name, numeric type, extension text, the id of
 * its room and the id of the plug it is linked to. Every member is a direct getter or setter.
 */
package com.syrora.service.entity;

/**
 * 类描述：红外设备信息
 */

public class IrDevice {
	private Long irDeviceId;
	private String irDeviceName;
	/**
	 * A primitive int, so an unset type reads as 0, while the Long ids read as null.
	 */
	private int irDeviceType;
	private String irDeviceExtend;
	private Long roomId;
	/**
	 * Refers to its plug by id only, whereas IrPlug keeps Room and Home as objects.
	 */
	private Long irPlugIId;
	public Long getIrDeviceId() {
		return irDeviceId;
	}
	public void setIrDeviceId(Long irDeviceId) {
		this.irDeviceId = irDeviceId;
	}
	public String getIrDeviceName() {
		return irDeviceName;
	}
	public void setIrDeviceName(String irDeviceName) {
		this.irDeviceName = irDeviceName;
	}
	public int getIrDeviceType() {
		return irDeviceType;
	}
	public void setIrDeviceType(int irDeviceType) {
		this.irDeviceType = irDeviceType;
	}
	public String getIrDeviceExtend() {
		return irDeviceExtend;
	}
	public void setIrDeviceExtend(String irDeviceExtend) {
		this.irDeviceExtend = irDeviceExtend;
	}
	public Long getRoomId() {
		return roomId;
	}
	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}
	public Long getIrPlugIId() {
		return irPlugIId;
	}
	public void setIrPlugIId(Long irPlugIId) {
		this.irPlugIId = irPlugIId;
	}
	
}
