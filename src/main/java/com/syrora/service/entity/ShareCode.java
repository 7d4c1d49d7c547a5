/*
 * Holds one share-code invitation as a plain bean: its id, the related iId, a numeric sOutOfTime,
 * the code text and two account strings, uAcount and uAcountTo. Every member reads or assigns a
 * field directly.
 */
package com.syrora.service.entity;

/**
* 类描述：分享码邀请
*/

public class ShareCode {
	private Long sId;
	private Long iId;
	/**
	 * A Long, so it can be null; nothing in this class sets or checks it.
	 */
	private Long sOutOfTime;
	private String sCode;
	private String uAcount;
	private String uAcountTo;
	public String getuAcount() {
		return uAcount;
	}
	public void setuAcount(String uAcount) {
		this.uAcount = uAcount;
	}
	public String getuAcountTo() {
		return uAcountTo;
	}
	public void setuAcountTo(String uAcountTo) {
		this.uAcountTo = uAcountTo;
	}
	public Long getsId() {
		return sId;
	}
	public void setsId(Long sId) {
		this.sId = sId;
	}
	public Long getiId() {
		return iId;
	}
	public void setiId(Long iId) {
		this.iId = iId;
	}
	public Long getsOutOfTime() {
		return sOutOfTime;
	}
	public void setsOutOfTime(Long sOutOfTime) {
		this.sOutOfTime = sOutOfTime;
	}
	public String getsCode() {
		return sCode;
	}
	public void setsCode(String sCode) {
		this.sCode = sCode;
	}
	
}
