/*
 * Plain bean with subscriber ID, terminal ID, encryption key and MAC address; SubscriberDAO saves,
 * updates and queries it, and the other DAOs save it or delete its rows.
 */
package com.garnolia.db;

public class Subscriber {
	
	protected Integer subscriberID;
	protected String terminalID;
	protected String encryptionKey;
	protected String MACAddr;
	
	public Subscriber(){};
	/**
	 * Arguments come as address, key, ID, terminal ID, not in field order.
	 */
	public Subscriber(String addr,String encryptionKey,Integer subscriberID,String terminalID){
		this.MACAddr=addr;
		this.encryptionKey=encryptionKey;
		this.subscriberID=subscriberID;
		this.terminalID=terminalID;
	};
	
	public Integer getSubscriberID() {
		return subscriberID;
	}
	public void setSubscriberID(Integer subscriberID) {
		this.subscriberID = subscriberID;
	}
	public String getTerminalID() {
		return terminalID;
	}
	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}
	public String getEncryptionKey() {
		return encryptionKey;
	}
	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}
	public String getMACAddr() {
		return MACAddr;
	}
	public void setMACAddr(String addr) {
		this.MACAddr = addr;
	}
	
}
