/*
 * Plain bean holding a subscriber's numeric ID, terminal ID, encryption key and MAC address, which
 * the DAO classes read by terminalID through Hibernate.
 */
package com.garnolia.db;

public class SmartSubscriber {
	
	protected Integer subscriberID;
	protected String terminalID;
	protected String encryptionKey;
	protected String MACAddr;
	protected String version;
	public SmartSubscriber(){};
	/**
	 * The first parameter fills MACAddr, so the argument order (address, key, ID, terminal ID)
	 * differs from the field order above.
	 */
	public SmartSubscriber(String addr,String encryptionKey,Integer subscriberID,String terminalID){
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
