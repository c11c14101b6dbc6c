package com.landavia.suizhen.android.entity;

/**
 * One follow-up chat message. msgType true means the patient sent it, false the doctor.
 */
public class ChatMessage {
	private String date;
	private String name;
	private String head;
	private boolean msgType;
	private String text;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public boolean getMsgType() {
		return msgType;
	}
	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
