/*
 * Holds one host record as a plain mutable bean: its id, name, password, online flag, state text,
 * serial number, version, free-form extension text, type code, and the ids of the room and home it
 * is linked to, plus two timestamps. Each field has one getter and one setter that read or assign
 * it directly, with no validation, defaults or derived values.
 */
package com.syrora.service.entity;

import java.sql.Timestamp;

/**
* 类描述：主机信息
*/

public class Host {
	private Long hId;
	private String hName;
	private String hPassword;
	/**
	 * A primitive boolean, so a new Host reads as offline until the flag is set; the getter is
	 * named ishIsOnline.
	 */
	private boolean hIsOnline;
	private String hState;
	private String hSn;//主机序列号
	private String hVersion;
	private String hExtend;
	/**
	 * An Integer rather than an int, so an unset type reads as null, not 0.
	 */
	private Integer hType;//主机类型
	/**
	 * The room and home are stored only as ids, not as objects.
	 */
	private Long roomId;
	private Long homeId;
	/**
	 * Both timestamp setters store the given Timestamp object itself, so a later change to that
	 * object also shows here.
	 */
	private Timestamp hUpdateTime;//更新时间
	private Timestamp hLastLoginTime;//最后一次登陆时间
	public Long gethId() {
		return hId;
	}
	public void sethId(Long hId) {
		this.hId = hId;
	}
	public String gethName() {
		return hName;
	}
	public void sethName(String hName) {
		this.hName = hName;
	}
	public String gethPassword() {
		return hPassword;
	}
	public void sethPassword(String hPassword) {
		this.hPassword = hPassword;
	}
	public boolean ishIsOnline() {
		return hIsOnline;
	}
	public void sethIsOnline(boolean hIsOnline) {
		this.hIsOnline = hIsOnline;
	}
	public String gethState() {
		return hState;
	}
	public void sethState(String hState) {
		this.hState = hState;
	}
	public String gethSn() {
		return hSn;
	}
	public void sethSn(String hSn) {
		this.hSn = hSn;
	}
	public String gethVersion() {
		return hVersion;
	}
	public void sethVersion(String hVersion) {
		this.hVersion = hVersion;
	}
	public String gethExtend() {
		return hExtend;
	}
	public void sethExtend(String hExtend) {
		this.hExtend = hExtend;
	}
	public Integer gethType() {
		return hType;
	}
	public void sethType(Integer hType) {
		this.hType = hType;
	}
	public Long getRoomId() {
		return roomId;
	}
	public void setRoomId(Long roomId) {
		this.roomId = roomId;
	}
	public Long getHomeId() {
		return homeId;
	}
	public void setHomeId(Long homeId) {
		this.homeId = homeId;
	}
	public Timestamp gethUpdateTime() {
		return hUpdateTime;
	}
	public void sethUpdateTime(Timestamp hUpdateTime) {
		this.hUpdateTime = hUpdateTime;
	}
	public Timestamp gethLastLoginTime() {
		return hLastLoginTime;
	}
	public void sethLastLoginTime(Timestamp hLastLoginTime) {
		this.hLastLoginTime = hLastLoginTime;
	}
}
