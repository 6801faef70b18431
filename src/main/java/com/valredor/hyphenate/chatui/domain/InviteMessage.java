/*
 * Plain record of one invitation row: sender, recipient, time, reason text, status, optional group
 * id and name, sender avatar and sender label. InviteMessgeDao creates and reads these records.
 */
package com.valredor.hyphenate.chatui.domain;

/**
 * 好友邀请、同意及入群申请的记录。
 */
public class InviteMessage {

	/**
	 * Row id in the invitation table. It is set when the record is saved or loaded, and
	 * updateStatus needs it.
	 */
	private int id;
	private String from;
	private String to;
	/**
	 * The listing sorts by this value, newest first.
	 */
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;
	private String groupName;
	private String fromAvatar;
	private String fromWho;

	/**
	 * Stored as ordinals, so saved rows keep their meaning only if existing constants keep their
	 * positions.
	 */
	public enum InviteMesageStatus {
		/** 对方请求加你为好友 */
		BEINVITEED,
		/** 对方同意了你的请求 */
		BEAGREED,
		/** 对方申请加入你的群 */
		BEAPPLYED,
		/** 你已同意 */
		AGREED,
		/** 你已拒绝 */
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getFromAvatar() {
		return fromAvatar;
	}

	public void setFromAvatar(String fromAvatar) {
		this.fromAvatar = fromAvatar;
	}

	public String getFromWho() {
		return fromWho;
	}

	public void setFromWho(String fromWho) {
		this.fromWho = fromWho;
	}
}
