/*
 * Holds one IR plug record as a plain mutable bean: id, name, password, online flag, state, serial
 * number, version, extension text and three timestamps. Unlike Host and IrDevice, which keep room
 * and home as Long ids, it keeps references to Room and Home objects. Every member reads or
 * assigns one field directly, with no checks.
 */
package com.syrora.service.entity;

import java.sql.Timestamp;

/**
* 类描述：红外转接头信息
*/

public class IrPlug {
	private Long iId;
	private String iName;
	private String iPasswd;
	/**
	 * A primitive boolean, so a new IrPlug reads as offline until set; its getter is isiIsOnline.
	 */
	private boolean iIsOnline;
	private String iState;
	private String iSn;
	private String iVersion;
	/**
	 * The timestamp setters keep the passed object itself, so callers that change it later also
	 * change this record.
	 */
	private Timestamp iLastUpDateTime;
	private Timestamp iLastLoginTime;
	private String iExtend;
	/**
	 * The field, getter and setter all use the spelling Frist, and callers must match it.
	 */
	private Timestamp iFristLoginTime;
	/**
	 * A whole Room object is held here, so whatever sets it decides which Room instance this plug
	 * shares.
	 */
	private Room room;
	private Home home;
	
	public Room getRoom() {
		return room;
	}
	public void setRoom(Room room) {
		this.room = room;
	}
	public Home getHome() {
		return home;
	}
	public void setHome(Home home) {
		this.home = home;
	}
	public Long getiId() {
		return iId;
	}
	public void setiId(Long iId) {
		this.iId = iId;
	}
	public String getiName() {
		return iName;
	}
	public void setiName(String iName) {
		this.iName = iName;
	}
	public String getiPasswd() {
		return iPasswd;
	}
	public void setiPasswd(String iPasswd) {
		this.iPasswd = iPasswd;
	}
	public boolean isiIsOnline() {
		return iIsOnline;
	}
	public void setiIsOnline(boolean iIsOnline) {
		this.iIsOnline = iIsOnline;
	}
	public String getiState() {
		return iState;
	}
	public void setiState(String iState) {
		this.iState = iState;
	}
	public String getiSn() {
		return iSn;
	}
	public void setiSn(String iSn) {
		this.iSn = iSn;
	}
	public String getiVersion() {
		return iVersion;
	}
	public void setiVersion(String iVersion) {
		this.iVersion = iVersion;
	}
	public Timestamp getiLastUpDateTime() {
		return iLastUpDateTime;
	}
	public void setiLastUpDateTime(Timestamp iLastUpDateTime) {
		this.iLastUpDateTime = iLastUpDateTime;
	}
	public Timestamp getiLastLoginTime() {
		return iLastLoginTime;
	}
	public void setiLastLoginTime(Timestamp iLastLoginTime) {
		this.iLastLoginTime = iLastLoginTime;
	}
	public String getiExtend() {
		return iExtend;
	}
	public void setiExtend(String iExtend) {
		this.iExtend = iExtend;
	}
	public Timestamp getiFristLoginTime() {
		return iFristLoginTime;
	}
	public void setiFristLoginTime(Timestamp iFristLoginTime) {
		this.iFristLoginTime = iFristLoginTime;
	}

}
