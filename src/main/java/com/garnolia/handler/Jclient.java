/*
 * Decrypts pipe-delimited terminal requests, forwards each to a remote XML-RPC gateway chosen by a
 * processing code, and returns the reply encrypted with the same key. process finds the terminal
 * ID and ciphertext among the tokens, looks up the subscriber to pick the key, decrypts, and
 * dispatches on the code. Every handler builds a message object from the plaintext, adds
 * TerminalID to its parameter table, calls one gateway method with that table and the integer 0,
 * and turns the reply map into a response string. Activation is the only handler that writes a
 * subscriber, and it stores the key that later requests from that terminal are decrypted with.
 * Every other code must first pass hwCheck against the stored MAC address.
 */
package com.garnolia.handler;

import com.garnolia.db.Subscriber;
import com.garnolia.db.SubscriberDAO;
import com.garnolia.msg.ActivationMsg;
import com.garnolia.msg.BalanceMsg;
import com.garnolia.msg.ChgPINMsg;
import com.garnolia.msg.DepositMsg;
import com.garnolia.msg.InquiryMsg;
import com.garnolia.msg.PaymentMsg;
import com.garnolia.msg.TopupMsg;
import com.garnolia.util.Encryption;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class Jclient {
	/**
	 * Read once when the class loads, so changing the system property afterwards does not change
	 * the gateway used.
	 */
	private static String url = System.getProperty("izone.gateway.url", "http://192.168.1.5:7001/connector/posgateway");
	private static Logger log = Logger.getLogger("MCU");

	
    /**
     * Always returns an encrypted string; an empty result, from a failed hardware check, an
     * unknown code or any exception, is still encrypted with the chosen key.
     */
    public String process(String msg){
    	String retval = "";
    	String encrypted = "";
    	String terminalID = "";
    	SubscriberDAO subsdao = new SubscriberDAO();
    	// For example "38A1|XYZ" gives terminalID "38A1" and ciphertext "XYZ". If no earlier token
    	// starts with "38", terminalID stays "" and is used as given for the lookup.
    	StringTokenizer token  = new StringTokenizer(msg,"|");
    	while (token.hasMoreTokens()){
	    	String next = token.nextToken();
	    	// the ciphertext is the last token, and may start with "38" too
	    	if (next.startsWith("38") && token.hasMoreTokens()){
	    		terminalID = next;
	    	}
	    	// Overwritten on every token, so after the loop it holds the last token, or "" for an
	    	// empty message.
	    	encrypted = next;
    	}
    	Subscriber subs = subsdao.findByTerminalID(terminalID);
    	String key = "";
    	// unknown terminals fall back to the default key
    	if(subs==null)key = "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";
    	else key = subs.getEncryptionKey();
    	try {
			msg = Encryption.decryptor(encrypted, key);
			// The code is characters 6 to 9 of the plaintext. Plaintext shorter than 10 characters
			// throws here, and the catch below leaves the response empty.
			String procCode = msg.substring(6,10);
			// Activation skips the hardware check, so it is tested before hwCheck; every other
			// code has to pass hwCheck first.
			if(procCode.equals("9401")){
				retval = processActivation(msg,terminalID);
				return Encryption.performEncrypt(retval, key);
			}else{
				if(!hwCheck(msg,subs)){
					retval = "";
					return Encryption.performEncrypt(retval, key);
				}
			}
			if(procCode.equals("7900")){
				retval = processBalance(msg,terminalID);
			}else if(procCode.equals("7000")){
				retval = processTopup(msg,terminalID);
			}else if(procCode.equals("7300")){
				// The first two characters give the message type: 10 routes to inquiry and any
				// other number to payment. Non-numeric text throws and falls to the catch.
				int type = Integer.parseInt(msg.substring(0,2));
				if(type==10)
					retval = processInquiry(msg,terminalID);
				else
					retval = processPayment(msg,terminalID);
			}else if(procCode.equals("7400")){
				// Only type 10 is handled for this code; any other type leaves the response empty.
				int type = Integer.parseInt(msg.substring(0,2));
				if(type==10)
					retval = processDeposit(msg,terminalID);
			}else if(procCode.equals("9402")){
				retval = processChgPIN(msg,terminalID);
			}else {
				log.info("Unproccess message Proc Code: "+procCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return Encryption.performEncrypt(retval, key);
    }

    
    
    /**
     * Sends the inquiry parameters to the gateway's billingInquiry method and composes the
     * terminal reply from the returned map.
     */
    public String processInquiry(String str, String terminalID){
    	String method = "iZoneGateway.billingInquiry";
    	HashMap result = new HashMap();
    	InquiryMsg inqMsg = new InquiryMsg(str);
    	Hashtable struct = inqMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector  params = new Vector();
    	// The gateway takes positional arguments: the parameter table first, then the integer 0.
    	params.add(0,struct);
    	params.add(1,new Integer(0));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			// The cast assumes the gateway returns a struct.
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			// Code "92" marks a failed gateway call in the map that composeResponse receives.
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
        return inqMsg.composeResponse(result);
    }
    
    /**
     * Same flow as processInquiry, using the paymentRequest method and PaymentMsg.
     */
    public String processPayment(String str, String terminalID ){
    	String method = "iZoneGateway.paymentRequest";
    	HashMap result = new HashMap();
    	PaymentMsg payMsg = new PaymentMsg(str);
    	Hashtable struct = payMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector params = new Vector();
    	params.add(0, struct);
    	params.add(1,new Integer(0));
    	try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
        return payMsg.composeResponse(result);
    }
    
    /**
     * The gateway registers the terminal, and on success the returned key is stored with the
     * terminal ID and hardware code.
     */
    public String processActivation(String str, String terminalID ){    	
    	String method = "iZoneGateway.activateClient";
    	HashMap result = new HashMap();
    	ActivationMsg inqMsg = new ActivationMsg(str);
    	// An empty hardware code returns "" without calling the gateway.
    	if(inqMsg.getHwCode().equals(""))return "";
    	Hashtable struct = inqMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector  params = new Vector();
    	params.add(0,struct);
    	params.add(1,new Integer(0));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		// Parsed as a number, so "0" and "00" both count as success, and the "92" set above does
		// not.
		int responseCode = Integer.parseInt(result.get("ResponseCode").toString());
		if(responseCode == 0){
			SubscriberDAO subsdao = new SubscriberDAO();
			// Trimmed and lower-cased before it is stored; process uses this stored value as the
			// key for this terminal from then on.
			String encryptionKey = result.get("EncryptionKey").toString().trim();
			encryptionKey = encryptionKey.toLowerCase();
			
			Subscriber newSubs = new Subscriber();
			newSubs.setMACAddr(inqMsg.getHwCode());
			newSubs.setTerminalID(terminalID);
			newSubs.setEncryptionKey(encryptionKey);
			subsdao.persist(newSubs);
		}
        log.info(result.toString());
        return inqMsg.composeResponse(result);
    }
    
    /**
     * Same flow as processInquiry, using the changePIN method and ChgPINMsg.
     */
    public String processChgPIN(String str, String terminalID ){
    	String method = "iZoneGateway.changePIN";
    	HashMap result = new HashMap();
    	ChgPINMsg inqMsg = new ChgPINMsg(str);
    	Hashtable struct = inqMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector params = new Vector();
    	params.add(0, struct);
    	params.add(1,new Integer(0));
    	try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
        return inqMsg.composeResponse(result);
    }
    
    /**
     * Same flow as processInquiry, using the topupRequest method and TopupMsg.
     */
    public String processTopup(String str, String terminalID ){
    	String method = "iZoneGateway.topupRequest";
    	HashMap result = new HashMap();
    	TopupMsg inqMsg = new TopupMsg(str);
    	Hashtable struct = inqMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector params = new Vector();
    	params.add(0, struct);
    	params.add(1,new Integer(0));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
        return inqMsg.composeResponse(result);
    }

    /**
     * Same flow as processInquiry, using the subscriberInquiry method and BalanceMsg.
     */
    public String processBalance(String str,String terminalID){	
    	String method = "iZoneGateway.subscriberInquiry";
    	HashMap result = new HashMap();
    	BalanceMsg inqMsg = new BalanceMsg(str);
    	Hashtable struct = inqMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector  params = new Vector();
    	params.add(0,struct);
    	params.add(1,new Integer(0));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
		return inqMsg.composeResponse(result);
    }
    
    /**
     * Same flow as processInquiry, using the subscriberDeposit method and DepositMsg.
     */
    public String processDeposit(String str, String terminalID ){
    	String method = "iZoneGateway.subscriberDeposit";
    	HashMap result = new HashMap();
    	DepositMsg depMsg = new DepositMsg(str);
    	Hashtable struct = depMsg.getParameters();
    	struct.put("TerminalID", terminalID);
    	log.info(struct.toString());
    	Vector  params = new Vector();
    	params.add(0,struct);
    	params.add(1,new Integer(0));
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			result = (HashMap)client.execute(method,params);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (XmlRpcException e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
        log.info(result.toString());
        return depMsg.composeResponse(result);
    }
    
    /**
     * Compares characters 10 to 21 of the plaintext, trimmed, with the stored MAC address,
     * trimmed. For example "AABBCCDDEEFF" matches only a stored value with the exact same text,
     * because the comparison is case-sensitive.
     */
    public boolean hwCheck(String str,Subscriber subs){  
    	String hw1 = str.substring(10,22).trim();
    	String hw2 = subs.getMACAddr().trim();
    	if(hw1.equals(hw2)) return true;
    	return false;
    }
    
    /**
     * Prints one string encrypted with a test key, then decrypts a fixed ciphertext, upper-cased
     * first, with the same key.
     */
    public static void main(String[] args){
    	System.out.println("enc:"+Encryption.performEncrypt("testing01", "TEST_ENCRYPTION_KEY_PLACEHOLDER"));
    	System.out.println("dec:"
    			+Encryption.decryptor("c5db0bba08a88468".toUpperCase(), "TEST_ENCRYPTION_KEY_PLACEHOLDER"));
    }
    
}
