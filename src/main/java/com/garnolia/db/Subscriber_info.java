/*
 * Bean with Subscriber's four fields and constructor plus a message that starts as an empty
 * string; only the message has an accessor.
 */
package com.garnolia.db;

public class Subscriber_info {
	
	protected Integer subscriberID;
	protected String terminalID;
	protected String encryptionKey;
	protected String MACAddr;
	protected String message="";
	
	public Subscriber_info(){};
	public Subscriber_info(String addr,String encryptionKey,Integer subscriberID,String terminalID){
		this.MACAddr=addr;
		this.encryptionKey=encryptionKey;
		this.subscriberID=subscriberID;
		this.terminalID=terminalID;
	};
	public String getMessage(){return this.message;}
}
