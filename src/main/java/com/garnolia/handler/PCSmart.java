/*
 * Handles point-of-sale client requests. It checks the calling terminal against a stored
 * subscriber record, decrypts the hex fields the client sent, and then either relays the request
 * to a remote XML-RPC gateway or, in ResetClient, updates local records. Most methods look up the
 * SmartSubscriber by TerminalID and require MACAddress to pass MACauth. They then Blowfish-decrypt
 * fields with the subscriber's stored hex key and write the plaintext back into the caller's own
 * Hashtable before sending it on. activateClient creates that subscriber record, so the other
 * calls rely on it having succeeded for the terminal first.
 */
package com.garnolia.handler;

import com.garnolia.db.AppVersion;
import com.garnolia.db.SmartSubscriber;
import com.garnolia.db.SubscriberDAO;
import com.garnolia.db.SubscriberIsmart;
import com.garnolia.db.SubscriberIsmartDAO;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

public class PCSmart {

	/**
	 * Gateway endpoint, read once at class load from the pcsmart.gateway.url system property,
	 * falling back to the default; every relaying method builds a fresh client against it.
	 */
	private static String url = System.getProperty("pcsmart.gateway.url", "http://203.0.113.10:7001/connector/posgateway");
	/**
	 * Prefix for remote method names; each relay appends its own name, giving for example
	 * iSmartGateway.loginClient.
	 */
	private static String handler = "iSmartGateway";
	private static Logger log = Logger.getLogger("SPCC");
	
	public PCSmart(){}
	
	/**
	 * Does not contact the gateway: after the version and MAC checks it decrypts PIN and
	 * FirstName, and if FirstName matches the stored msisdn for the terminal it updates the
	 * SubscriberIsmart status and deletes the subscriber row, returning 00, otherwise 35.
	 */
	public Object ResetClient(Hashtable struct){
		log.info("params RESET "+struct);
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		
		// These get(...).toString() calls run before any try block, so a missing key throws a
		// NullPointerException to the caller instead of yielding a ResponseCode.
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		
			// Only the fourteen listed version strings pass, compared exactly after trimming;
			// anything else, such as 1.3.1, returns code 50 before any database lookup.
			if(!version.equals("1.1.7") && !version.equals("1.1.8") && !version.equals("1.1.9") && !version.equals("1.2.5") && 
			   !version.equals("1.2.6") && !version.equals("1.2.7") && !version.equals("1.2.8") && !version.equals("1.2.9") && !version.equals("1.3.0")  
		   	   && !version.equals("4.0.0")&& !version.equals("4.0.1")&& !version.equals("4.0.2") && !version.equals("3.0.7")&& !version.equals("3.0.8")){
				
				result.put("ResponseCode","50");
				return result;
		}
			
			SubscriberDAO subsdao = new SubscriberDAO();
			// An unknown terminal gives a null subs here, which fails at the MACauth call inside
			// the try and ends as code 92 rather than the 33 the other methods return.
			SmartSubscriber subs = subsdao.sFindByTerminalID(terminalID);
			
		try{
			if(!MACauth(subs.getMACAddr(), mac)){
				result.put("ResponseCode","36");
				return result;
			}
			
			// Removing the key changes the caller's Hashtable too, so it no longer carries the MAC
			// after this call.
			struct.remove("MACAddress");
			String encKey = subs.getEncryptionKey();
			// The stored key is hex text; an odd length or a non-hex character throws during
			// decoding and becomes code 92.
			byte[] key = Hex.decode(encKey);
			byte[] encrPIN = Hex.decode(encPIN.getBytes());
			byte[] encrUserID = Hex.decode(encUserID.getBytes());

			// Blowfish in CBC mode with the padded cipher's default PKCS7 padding; only a
			// KeyParameter is passed, so no explicit IV is supplied.
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
			new BlowfishEngine()));

			cipher.init(false, new KeyParameter(key));

			// getOutputSize reserves room for the whole ciphertext, but unpadding writes fewer
			// bytes and the rest stay zero. For example, 16 hex characters decode to one 8-byte
			// block, the buffer is 8 bytes, and a 4-digit PIN fills only 4 of them.
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			// doFinal strips the padding and resets the cipher, which is what lets the same
			// instance decrypt the next field from a fresh state.
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);

			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			
			// trim drops the zero bytes left at the end of each buffer, since String.trim treats
			// them as whitespace, along with any real leading or trailing spaces.
			sPIN = sPIN.trim();
			suserID = suserID.trim();
			
			encrPIN = null;
			plainPIN = null;
			encrUserID = null;
			plainUserID = null;
			
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);

			log.info("Request :"+withoutSecrets(struct).toString());
			
			SubscriberIsmart sismart = new SubscriberIsmart();
			SubscriberIsmartDAO isDAO = new SubscriberIsmartDAO();
			
			SubscriberDAO suDAO = new SubscriberDAO();
			
			// Reads the SubscriberIsmart record for the same terminal; if none exists, the next
			// call throws and the request ends as code 92.
			sismart = isDAO.findByTerminalID(terminalID);
			
			log.info("Request 123 :"+sismart.getActivationKey().toString());
			
			log.info("Request suserID :"+suserID.toString());
			
			String msisdn = sismart.getMsisdn().toString();
			
			log.info("Request getMsisdn :"+msisdn);
			// The decrypted FirstName must equal the stored msisdn exactly after trimming. On a
			// match, status 259 is saved and the subscriber row keyed by that msisdn is deleted.
			if(msisdn.equals(suserID.toString())){
				
				sismart.setSubscriberStatus(259);
				isDAO.update(sismart);
				
				suDAO.DeleteSubscriber(msisdn);
				
				result.put("ResponseCode","00");
			}else{
				result.put("ResponseCode","35");
			}
			
				
			result.remove("Version");
			result.remove("FirstName");

			log.info("Response :"+result.toString());
		
		}catch(Exception e){
			e.printStackTrace();
			result.put("ResponseCode","92");
		}
		
		
		
		return result;
		
	}
	
	
	
	/**
	 * Checks version, app record, subscriber and MAC, decrypts PIN and FirstName, then forwards
	 * the request to the gateway's loginClient and returns its reply with Version replaced.
	 */
	public Object loginClient(Hashtable struct){
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		
			if(!version.equals("1.1.7") && !version.equals("1.1.8") && !version.equals("1.1.9") && !version.equals("1.2.5") && 
			  !version.equals("1.2.6") && !version.equals("1.2.7") && !version.equals("1.2.8")&& !version.equals("1.2.9") && !version.equals("1.3.0")
			  && !version.equals("4.0.0") && !version.equals("4.0.1") && !version.equals("4.0.2") && !version.equals("3.0.7") && !version.equals("3.0.8")){
				
				result.put("ResponseCode","50");
				return result;
		}
			
			SubscriberDAO subsdao = new SubscriberDAO();
			SmartSubscriber subs = subsdao.sFindByTerminalID(terminalID);
			// Looked up before the try; a null result returns 33, the same code as an unknown
			// terminal.
			AppVersion ver = subsdao.findByAppName("circlek");
			
			
		try{
			if(ver == null){
						
				result.put("ResponseCode","33");
				return result;
					
				}
			
			if(subs == null){
				result.put("ResponseCode","33");
				return result;
			}
			if(!MACauth(subs.getMACAddr(), mac)){
				result.put("ResponseCode","36");
				return result;
			}
			
			struct.remove("MACAddress");
			
			String encKey = subs.getEncryptionKey();
			byte[] key = Hex.decode(encKey);
			byte[] encrPIN = Hex.decode(encPIN.getBytes());
			byte[] encrUserID = Hex.decode(encUserID.getBytes());

			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));

			cipher.init(false, new KeyParameter(key));

			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);

			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			
			sPIN = sPIN.trim();
			suserID = suserID.trim();
			
			encrPIN = null;
			plainPIN = null;
			encrUserID = null;
			plainUserID = null;
			
			//client start
			
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			// A new config and client are built on each call, so nothing about the connection is
			// shared between requests apart from the static url.
			config.setServerURL(new URL(url));
			
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			
			
			// The gateway call takes two parameters: the rewritten Hashtable, now holding
			// plaintext PIN and FirstName, and an Integer 0.
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1,new Integer(0));

			String method = handler+".loginClient";

			log.info("Request :"+withoutSecrets(struct).toString());

			// The reply replaces result entirely; if it is not a HashMap, the cast throws, the
			// earlier empty map is kept and receives code 92.
			result = (HashMap) client.execute(method,params);
			
			result.remove("Version");
			result.remove("FirstName");
			
			// The reply's Version is overwritten with the trimmed value from the app-version
			// record, so the client sees the server-side version rather than the gateway's.
			result.put("Version", ver.getVersion().trim());
			
			log.info("Response :"+result.toString());
		
		}catch(Exception e){
			e.printStackTrace();
			result.put("ResponseCode","92");
		}
		
		
		return result;
		
	}
	
	/**
	 * Registers a terminal. The Hashtable goes to the gateway as received, with no version or MAC
	 * check and nothing decrypted. On success a SmartSubscriber is stored with the MAC, TerminalID
	 * and the reply's EncryptionKey, which the other methods later read back.
	 */
	public Object activateClient(Hashtable struct){
		log.info("params");
		HashMap result = new HashMap();
		
		String terminalID = struct.get("TerminalID").toString().trim();
		// Stored verbatim as the value that MACauth later compares each 17-character piece of a
		// request against.
		String MAC = struct.get("MACAddress").toString().trim();
		
		
		try{			
			log.info("initiating request");
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1,new Integer(0));

			String method = handler+".activateClient";

			log.info("Request :"+struct.toString());

			result = (HashMap) client.execute(method,params);
			
			// parseInt accepts leading zeros, so both 0 and 00 count as success; a missing or
			// non-numeric code throws and becomes 92.
			int responseCode = Integer.parseInt(result.get("ResponseCode").toString());
			if(responseCode == 0){
				SubscriberDAO subsdao = new SubscriberDAO();
				String encryptionKey = result.get("EncryptionKey").toString().trim();
				
				
				SmartSubscriber newSubs = new SmartSubscriber();
				newSubs.setMACAddr(MAC);
				newSubs.setTerminalID(terminalID);
				newSubs.setEncryptionKey(encryptionKey);
				// Persisted only on success; if this step fails, the gateway's reply stays in
				// result but its ResponseCode is overwritten with 92.
				subsdao.persist(newSubs);
				
			}
		
		}catch(Exception e){
			e.printStackTrace();
			result.put("ResponseCode","92");
			
		}
		
		// These removals run on every path, including errors; EncryptionKey stays in the reply for
		// the client and is masked only in the log line below.
		result.remove("MACAddress");
		result.remove("ActivationKey");
		
		log.info("Response :"+withoutSecrets(result).toString());
		
		return result;
		
		}
	
	/**
	 * Applies the subscriber and MAC gate without the version check, then decrypts PIN, FirstName,
	 * ItemID and Amount and relays them to the gateway's tokenRequest.
	 */
	public Object tokenRequest(Hashtable struct){
		
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		
		SubscriberDAO subsdao = new SubscriberDAO();
		SmartSubscriber subs = subsdao.sFindByTerminalID(terminalID);
		
		// An unknown terminal returns 33 here, before anything is decrypted.
		if(subs == null){
			result.put("ResponseCode","33");
			return result;
		}
		if(!MACauth(subs.getMACAddr(), mac)){
			result.put("ResponseCode","36");
			return result;
		}
		struct.remove("MACAddress");
		
		
		try{
			String encItemID = struct.get("ItemID").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			
			String encPin = struct.get("PIN").toString().trim();
			String encID = struct.get("FirstName").toString().trim();
			
			String encKey = subs.getEncryptionKey();
			
			byte[] key = Hex.decode(encKey);
			
			byte[] encrPIN = Hex.decode(encPin.getBytes());
			byte[] encrAmount = Hex.decode(encAmount.getBytes());
			byte[] encrItemID = Hex.decode(encItemID.getBytes());
			byte[] encrID = Hex.decode(encID.getBytes());
			
			
			// One cipher serves all four fields in turn; each doFinal resets it so the next field
			// starts fresh.
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));

			cipher.init(false, new KeyParameter(key));

			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)];
			byte[] plainItemID = new byte[cipher.getOutputSize(encrItemID.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
			
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrID, 0, encrID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			int outputLenItemID = cipher.processBytes(encrItemID, 0, encrItemID.length, plainItemID, 0);
			cipher.doFinal(plainItemID, outputLenItemID);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			

			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			String sItemID = new String(plainItemID);
			String sAmount = new String(plainAmount);
			
			sPIN = sPIN.trim();
			suserID = suserID.trim();
			sItemID = sItemID.trim();
			sAmount = sAmount.trim();
			
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			struct.put("ItemID", sItemID);
			struct.put("Amount", sAmount);
			
			
			
		}catch(Exception e){
			// Any decode or decrypt failure, including a missing field or corrupt padding from a
			// wrong key, returns 91, which keeps it apart from the 92 used for gateway failures.
			result.put("ResponseCode","91");
			return result;
		}
		
		
		//client start
		
		try{
			
			
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			
		
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1,new Integer(0));

			String method = handler+".tokenRequest";

			log.info("Request :"+withoutSecrets(struct).toString());

			result = (HashMap) client.execute(method,params);
		
			// Only FirstName is stripped from the gateway reply; every other field passes back to
			// the client as received.
			result.remove("FirstName");
			
			log.info("Response :"+result.toString());
		}catch(Exception e){
			result.put("ResponseCode","92");
		e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * Mirrors tokenRequest with Destination in place of ItemID and relays to the gateway's
	 * topupRequest; codes 33, 36, 91 and 92 carry the same meaning here.
	 */
	public Object topupRequest(Hashtable struct){
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		
		SubscriberDAO subsdao = new SubscriberDAO();
		SmartSubscriber subs = subsdao.sFindByTerminalID(terminalID);
		
		if(subs == null){
			result.put("ResponseCode","33");
			return result;
		}
		if(!MACauth(subs.getMACAddr(), mac)){
			result.put("ResponseCode","36");
			return result;
		}
		struct.remove("MACAddress");
		
		
		try{
			String encDestination = struct.get("Destination").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			
			String encPin = struct.get("PIN").toString().trim();
			String encID = struct.get("FirstName").toString().trim();
			
			String encKey = subs.getEncryptionKey();
			
			byte[] key = Hex.decode(encKey);
			
			byte[] encrPIN = Hex.decode(encPin.getBytes());
			byte[] encrAmount = Hex.decode(encAmount.getBytes());
			byte[] encrDestination = Hex.decode(encDestination.getBytes());
			byte[] encrID = Hex.decode(encID.getBytes());
			
			
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));

			cipher.init(false, new KeyParameter(key));

			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)];
			byte[] plainDest = new byte[cipher.getOutputSize(encrDestination.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
			
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrID, 0, encrID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			int outputLenDest = cipher.processBytes(encrDestination, 0, encrDestination.length, plainDest, 0);
			cipher.doFinal(plainDest, outputLenDest);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			

			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			String sDest = new String(plainDest);
			String sAmount = new String(plainAmount);
			
			sPIN = sPIN.trim();
			suserID = suserID.trim();
			sDest = sDest.trim();
			sAmount = sAmount.trim();
			
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			struct.put("Destination", sDest);
			struct.put("Amount", sAmount);
			
			
			
		}catch(Exception e){
			result.put("ResponseCode","91");
			return result;
		}
		
		
		//client start
		
		try{
			
			
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			
		
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1,new Integer(0));

			String method = handler+".topupRequest";

			log.info("Request :"+withoutSecrets(struct).toString());

			result = (HashMap) client.execute(method,params);
		
			result.remove("FirstName");
			
			log.info("Response :"+result.toString());
		}catch(Exception e){
			result.put("ResponseCode","92");
		e.printStackTrace();
		}
		
		return result;
		
	}

	/**
	 * Decrypts only the PIN before relaying to the gateway's topupInquiry; unlike the other
	 * methods, it returns ResponseCode as an Integer, both for its own errors and for the
	 * gateway's code.
	 */
	public Object topupInquiry(Hashtable struct){
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		
			SubscriberDAO subsdao = new SubscriberDAO();
			SmartSubscriber subs = subsdao.sFindByTerminalID(terminalID);
		if(subs == null){
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		
		if(!MACauth(subs.getMACAddr(), mac)){
			result.put("ResponseCode", new Integer(36));
			return result;
		}
		struct.remove("MACAddress");
		
		try{
		
		String encPIN = struct.get("PIN").toString().trim();
		String encKey = subs.getEncryptionKey();
		byte[] key = Hex.decode(encKey);
		byte[] encrPIN = Hex.decode(encPIN.getBytes());
		
		cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
		new BlowfishEngine()));

		cipher.init(false, new KeyParameter(key));

		byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
		int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
		cipher.doFinal(plainPIN, outputLenPIN);
		struct.put("PIN", new String(plainPIN).trim());
		
		}catch(Exception e){
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try{
		//client start
		
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(new URL(url));
		
		XmlRpcClient client = new XmlRpcClient();
		client.setConfig(config);
		
	
		Vector params = new Vector();
		params.add(0, struct);
		params.add(1,new Integer(0));

		String method = handler+".topupInquiry";

		log.info("Request :"+withoutSecrets(struct).toString());

		result = (HashMap) client.execute(method,params);
	
		result.remove("FirstName");
		
		
		String responseCode = result.get("ResponseCode").toString();
		// new Integer parses the gateway's text, so 00 becomes 0; a non-numeric or missing code
		// throws and the value is replaced with 92.
		result.put("ResponseCode",new Integer(responseCode));
		
		log.info("Response :"+result.toString());
		
		}catch(Exception e){
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	// Copy of the values for logging, with the PIN and encryption key masked.
	private static Map withoutSecrets(Map values){
		// The copy is a new map, so masking never touches the Hashtable sent to the gateway or the
		// map returned to the client; keys that are absent are not added.
		Map copy = new HashMap(values);
		if(copy.containsKey("PIN")){
			copy.put("PIN", "****");
		}
		if(copy.containsKey("EncryptionKey")){
			copy.put("EncryptionKey", "****");
		}
		return copy;
	}
	
	// mac_client holds one or more 17-character MAC addresses; a client is accepted if one of them matches mac_db.
	private boolean MACauth(String mac_db,String mac_client){
		
			// Steps through whole 17-character windows: a 34-character value is checked at offsets
			// 0 and 17 and stops when i reaches 34, while a 20-character value checks only its
			// first 17 characters.
			for(int i=0;i+17<=mac_client.length();i+=17){
				String mac = mac_client.substring(i, i+17);
				
				if(mac_db.equals(mac)){
					return true;
				}
				
			}
			// Reached when no window matches, including when the client value is shorter than 17
			// characters and no comparison runs at all.
			return false;
		 
		 
	 }
	

}
