/*
 * Forwards Android terminal requests to two XML-RPC gateways after checking the terminal against
 * its stored subscriber record. Each request method looks up the Subscriber by TerminalID and
 * matches the sent MAC with MACauth. It then decrypts the hex-encoded Blowfish-CBC fields with
 * that subscriber's key, writes the plaintext back into the caller's Hashtable, and sends that
 * table as the first XML-RPC parameter with 0 as the second. activateClient forwards without these
 * checks and stores a new Subscriber with the key the gateway returns, which the other methods
 * need later. The static ip_izone, set through setIP, is copied into the IP field of the payment
 * and presentment requests and then cleared.
 */
package com.garnolia.handler;

import com.garnolia.db.Subscriber;
import com.garnolia.db.SubscriberDAO;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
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

/**
 * Holds no per-instance state besides the logger, so instances are interchangeable; the only
 * mutable shared state is the static ip_izone.
 */
public class Androclient {

	/**
	 * Gateway used for login, activation, payment inquiry, presentment and payment requests; the
	 * system property is read once when the class loads, so setting it later does not affect this
	 * class.
	 */
	private static String url = System.getProperty("izone.gateway.url", "http://192.168.1.5:7001/connector/posgateway");
	/**
	 * Joined with a dot to each remote method name, e.g. handler + ".paymentRequest" calls
	 * paymentRequest on this handler.
	 */
	private static String handler = "iZoneGateway";
	
	/**
	 * Second gateway, used only by tokenRequest, topupRequest and topupInquiry; read from its
	 * property at class load like url.
	 */
	private static String url1 = System.getProperty("ismart.gateway.url", "http://203.0.113.84:7001/connector/posgateway");
	private static String handler1 = "iSmartGateway";
	
	private Logger log = Logger.getLogger("AC");
	/**
	 * Static and public, so one value is shared by every instance and thread: setIP stores it, and
	 * the payment and presentment methods copy it into the request and reset it to empty.
	 */
	public static String ip_izone = "";

	public Androclient() {
	}

	/**
	 * Returns "33" when no subscriber matches and "36" on a MAC mismatch. Here decryption shares
	 * one catch with the gateway call, so a bad ciphertext gives "92" instead of the "91" the
	 * other methods return.
	 */
	public Object loginClient(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;

		// A missing key makes get return null and toString throw before the try, so the exception
		// reaches the caller instead of becoming a response code.
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();

		SubscriberDAO subsdao = new SubscriberDAO();
		// Runs outside the try, so an exception from the DAO propagates to the caller.
		Subscriber subs = subsdao.findByTerminalID(terminalID);

		try {
			if (subs == null) {
				result.put("ResponseCode", "33");
				return result;
			}

			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", "36");
				return result;
			}

			String encKey = subs.getEncryptionKey();

			// The stored key is hex text; its decoded bytes are the Blowfish key.
			byte[] key = Hex.decode(encKey);

			// Each field arrives as the hex of its ciphertext; odd length or non-hex characters
			// throw and end in the catch.
			byte[] encrPIN = Hex.decode(encPIN.getBytes());
			byte[] encrUserID = Hex.decode(encUserID.getBytes());// hex decoding of the encrypted userID

			// Blowfish in CBC mode with PaddedBufferedBlockCipher's default PKCS7 padding;
			// init(false, ...) selects decryption.
			cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			// decryption
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			// For decryption getOutputSize returns the ciphertext length, which is at least the
			// plaintext length; e.g. a 4-byte PIN padded to one 8-byte Blowfish block decrypts
			// into an 8-byte array whose last 4 bytes stay zero.
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)]; // byte array for decrypted userID

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
					plainPIN, 0);
			// doFinal removes the padding and resets the cipher, which lets the same instance
			// decrypt the next field from the start; without it the next field would be chained
			// onto this one.
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrUserID, 0,
					encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);

			// Bytes are decoded with the platform charset; trim then drops the unused zero bytes
			// at the end, since it removes every char up to space, e.g. "1234" plus four zero
			// bytes becomes "1234".
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			
			sPIN = sPIN.trim();
			suserID = suserID.trim();
			
			encrPIN = null;
			plainPIN = null;
			
			encrUserID = null;
			plainUserID = null;
			
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			// Overwrites the encrypted values in the caller's own table, so after this call the
			// passed Hashtable holds the plaintext PIN and name.
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			
			Vector params = new Vector();
			params.add(0, struct);
			// Every gateway call in this class passes the request table first and the integer 0
			// second.
			params.add(1, new Integer(0));
			
			String method = handler + ".subscriberAndroInquiry";
			log.info("Request :"+loggable(struct));
			// The cast expects the XML-RPC reply to be a struct; any other reply type throws
			// ClassCastException and becomes "92".
			result = (HashMap) client.execute(method, params);
			
			// Version and FirstName are removed from the gateway reply before it is returned.
			result.remove("Version");
			result.remove("FirstName");
			
			struct.remove("MACAddress");
			
			log.info("Response :"+result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// The catch sets only ResponseCode in whichever map result refers to at that moment.
			result.put("ResponseCode", "92");
		}
		return result;
	}

	/**
	 * Skips lookup, MAC check and decryption; only a reply whose ResponseCode parses to 0 creates
	 * the Subscriber whose MAC and key the other methods check against and decrypt with.
	 */
	public Object activateClient(Hashtable struct) {
		log.info("params");
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		String MAC = struct.get("MACAddress").toString().trim();

		try {
			log.info("initiating request");
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".activateClient";
			log.info("Request :"+struct.toString());
			result = (HashMap) client.execute(method, params);

			// A missing or non-numeric ResponseCode throws here and ends in the catch with "92",
			// so no subscriber is stored.
			int responseCode = Integer.parseInt(result.get("ResponseCode")
					.toString());
			if (responseCode == 0) {
				SubscriberDAO subsdao = new SubscriberDAO();
				String encryptionKey = result.get("EncryptionKey").toString()
						.trim();

				// The MAC is stored trimmed but otherwise as sent; MACauth later compares this
				// stored value whole against each 17-character slice of the client's value.
				Subscriber newSubs = new Subscriber();
				newSubs.setMACAddr(MAC);
				newSubs.setTerminalID(terminalID);
				newSubs.setEncryptionKey(encryptionKey);

				// Persisting happens only after the gateway accepts; if persist throws, the catch
				// replaces only ResponseCode with "92" and the other reply fields stay in result.
				subsdao.persist(newSubs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		// These removals run on every path that returns, including after the catch, so this method
		// never returns MACAddress or ActivationKey.
		result.remove("MACAddress");
		result.remove("ActivationKey");
		log.info("Response :"+result.toString());
		return result;
	}
	
	/**
	 * Lookup and MAC failures give "33" and "36". A failure reading or decrypting ItemID, Amount,
	 * PIN or FirstName gives "91", and a gateway failure gives "92"; all codes here are strings.
	 */
	public Object tokenRequest(Hashtable struct) {
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		if (subs == null) {
			result.put("ResponseCode", "33");
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", "36");
			return result;
		}
		
		// Removed from the caller's table before forwarding, so the gateway does not receive
		// MACAddress from this method.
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

			// One cipher decrypts all four fields in turn; because each doFinal resets it, the
			// order of the four decryptions below does not change the results.
			cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			// decryption
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)]; // byte array for decrypted userID
			byte[] plainItemID = new byte[cipher.getOutputSize(encrItemID.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
					plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrID, 0,
					encrID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			int outputLenItemID = cipher.processBytes(encrItemID, 0,
					encrItemID.length, plainItemID, 0);
			cipher.doFinal(plainItemID, outputLenItemID);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0,
					encrAmount.length, plainAmount, 0);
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
			// Missing fields end here as well, since struct.get returns null and toString throws
			// inside this try.
			result.put("ResponseCode", "91");
			return result;
		}
		
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler1 + ".tokenRequest";
			log.info("Request :"+loggable(struct));
			result = (HashMap) client.execute(method, params);
			
			// Only FirstName is stripped from this reply.
			result.remove("FirstName");
			
			log.info("Response :"+result.toString());
		} catch (Exception e) {
			result.put("ResponseCode", "92");
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Same flow and string codes as tokenRequest, with Destination in place of ItemID, sent as
	 * topupRequest to the second gateway.
	 */
	public Object topupRequest(Hashtable struct) {
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		if (subs == null) {
			result.put("ResponseCode", "33");
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", "36");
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

			cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			// decryption
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)]; // byte array for decrypted userID
			byte[] plainDest = new byte[cipher.getOutputSize(encrDestination.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
					plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenUser = cipher.processBytes(encrID, 0,
					encrID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			int outputLenDest = cipher.processBytes(encrDestination, 0,
					encrDestination.length, plainDest, 0);
			cipher.doFinal(plainDest, outputLenDest);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0,
					encrAmount.length, plainAmount, 0);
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
			result.put("ResponseCode", "91");
			return result;
		}
		
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler1 + ".topupRequest";
			log.info("Request :"+loggable(struct));
			result = (HashMap) client.execute(method, params);
			
			result.remove("FirstName");
			
			log.info("Response :"+result.toString());
		} catch (Exception e) {
			result.put("ResponseCode", "92");
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Decrypts only PIN. Unlike tokenRequest and topupRequest, every code this method returns is
	 * an Integer, including the one taken from the gateway reply.
	 */
	public Object topupInquiry(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", new Integer(36));
			return result;
		}
		
		struct.remove("MACAddress");
		
		try{
			String encPIN = struct.get("PIN").toString().trim();
			String encKey = subs.getEncryptionKey();
			
			byte[] key = Hex.decode(encKey);

			byte[] encrPIN = Hex.decode(encPIN.getBytes());

			cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			struct.put("PIN", new String(plainPIN).trim());

		}catch(Exception e){
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler1 + ".topupInquiry";
			log.info("Request :"+loggable(struct));
			result = (HashMap) client.execute(method, params);
			
			result.remove("FirstName");
			
			// Converts the gateway's code to an Integer, e.g. "00" becomes 0. A missing code
			// throws NullPointerException and a non-numeric one NumberFormatException, both ending
			// as 92.
			String responseCode = result.get("ResponseCode").toString();
			result.put("ResponseCode", new Integer(responseCode));
			
			log.info("Response :"+result.toString());
		} catch (Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		}
		
		return result;
	}
	// The client may send several 17-character MAC addresses back to back;
	// the check accepts the terminal if any of them matches the stored one.
	private boolean MACauth(String mac_db, String mac_client) {
		// Compares 17-character slices of the client value, e.g. a 34-character value is checked
		// at offsets 0 and 17 and the loop stops at 34. A value shorter than 17 is never compared
		// and returns false, and a trailing part shorter than 17 is ignored.
		for (int i = 0; i + 17 <= mac_client.length(); i = i + 17) {
			String mac = mac_client.substring(i, i + 17);

			// Exact, case-sensitive match against the stored value.
			if (mac_db.equals(mac)) {
				return true;
			}
		}
		return false;
	}

	// Request text for the log with the plain PIN masked
	private String loggable(Hashtable struct) {
		// Works on a copy so that masking does not alter the table that is sent; the copy is
		// shallow, but only its PIN entry is replaced.
		Hashtable copy = new Hashtable(struct);
		// Without a PIN key the copy is logged unchanged.
		if (copy.containsKey("PIN")) {
			copy.put("PIN", "****");
		}
		return copy.toString();
	}

	/**
	 * Uses the first gateway and decrypts PIN and Payee; codes returned here are Integers.
	 */
	public Object paymentInquiry(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;

		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		// The shared IP is copied before any check, so even rejected requests leave IP set in the
		// caller's table.
		struct.put("IP", ip_izone);

		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", new Integer(36));
			return result;
		}
		// Runs only after MACauth passes and compares the whole client value against the listed
		// values; a match skips decryption and the gateway and returns 34.
		if (!(mac.equals("00")) && !mac.equals("00-08-74-F1-C8-7A")) {
			
			struct.remove("MACAddress");
			
			try {
				String encPIN = struct.get("PIN").toString().trim();
				String encPayee = struct.get("Payee").toString().trim();

				String encKey = subs.getEncryptionKey();

				byte[] key = Hex.decode(encKey);

				byte[] encrPIN = Hex.decode(encPIN.getBytes());
				byte[] encrPayee = Hex.decode(encPayee.getBytes());

				cipher = new PaddedBufferedBlockCipher(
						new CBCBlockCipher(new BlowfishEngine()));

				// initializing cipher for decryption
				cipher.init(false, new KeyParameter(key));

				// decryption
				byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
				byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)]; // byte array for decrypted payee

				int outputLenPIN = cipher.processBytes(encrPIN, 0,
						encrPIN.length, plainPIN, 0);
				cipher.doFinal(plainPIN, outputLenPIN);

				int outputLenPayee = cipher.processBytes(encrPayee, 0,
						encrPayee.length, plainPayee, 0);
				cipher.doFinal(plainPayee, outputLenPayee);

				String sPIN = new String(plainPIN);
				String sPayee = new String(plainPayee);
				
				sPIN = sPIN.trim();
				sPayee = sPayee.trim();
				
				struct.put("PIN", sPIN);
				struct.put("Payee", sPayee);
				
			} catch (Exception e) {
				result.put("ResponseCode", new Integer(91));
				return result;
			}

			try {
				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
				config.setServerURL(new URL(url));
				XmlRpcClient client = new XmlRpcClient();
				client.setConfig(config);

				Vector params = new Vector();
				params.add(0, struct);
				params.add(1, new Integer(0));

				String method = handler + ".paymentInquiry";
				log.info("Request :"+loggable(struct));
				result = (HashMap) client.execute(method, params);
				
				result.remove("FirstName");

				log.info("Response :"+result.toString());
				// The shared IP is cleared after the call, both here and in the catch, so the next
				// request carries an empty IP unless setIP is called again.
				ip_izone = "";
			} catch (Exception e) {
				result.put("ResponseCode", new Integer(92));
				e.printStackTrace();
				ip_izone = "";
			}
		} else {
			log.info("Request :"+struct.toString());
			// This path logs the full request without masking; decryption has not run, so PIN is
			// still the encrypted hex.
			log.info("Suspect MAC Address for "+terminalID+" -->"+mac+", IP :"+ip_izone);
			result.put("ResponseCode", new Integer(34));
			ip_izone = "";
		}
		return result;
	}
	
	/**
	 * Sends billingInquiry to the first gateway with decrypted PIN and Payee. Codes are Integers,
	 * and the listed MAC gets 34 before any decryption.
	 */
	public Object presentmentInquiry(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;

		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version =  struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);

		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", new Integer(36));
			return result;
		}
		
		// Only this one value is rejected here, whereas paymentInquiry also rejects "00".
		if (mac.equals("00-08-74-F1-C8-7A")){
			log.info("Request :"+struct.toString());
			log.info("Suspect MAC Address for "+terminalID+" -->"+mac+", IP :"+ip_izone);
			result.put("ResponseCode", new Integer(34));
			ip_izone = "";
			return result;
		}
		
		struct.remove("MACAddress");
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();

			String encKey = subs.getEncryptionKey();

			byte[] key = Hex.decode(encKey);

			byte[] encrPIN = Hex.decode(encPIN.getBytes());
			byte[] encrPayee = Hex.decode(encPayee.getBytes());

			cipher = new PaddedBufferedBlockCipher(
					new CBCBlockCipher(new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			// decryption
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)]; // byte array for decrypted payee

			int outputLenPIN = cipher.processBytes(encrPIN, 0,
					encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenPayee = cipher.processBytes(encrPayee, 0,
					encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);

			String sPIN = new String(plainPIN);
			String sPayee = new String(plainPayee);
			
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();
			
			// SPLN and GPLN are both forwarded as PLN, e.g. ProductCode "GPLN" reaches the gateway
			// as "PLN", and other codes pass unchanged; this rewrite runs only once both
			// decryptions succeed.
			if(productCode.equals("SPLN")||productCode.equals("GPLN")){
				productCode = "PLN";
				struct.put("ProductCode", productCode);
			}
			
			struct.put("PIN", sPIN);
			struct.put("Payee", sPayee);
			
		} catch (Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".billingInquiry";
			// Unlike in paymentInquiry, the reset comes before execute; the value already sits in
			// struct as IP, so the request still carries it.
			ip_izone = "";
			log.info("Request :"+loggable(struct));
			result = (HashMap) client.execute(method, params);
			
			result.remove("FirstName");

			log.info("Response :"+result.toString());
		} catch (Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Call this before paymentInquiry, presentmentInquiry or paymentRequest for them to send a
	 * non-empty IP. Each clears it after copying, except on the 33 and 36 early returns.
	 */
	public void setIP(String ip){
		ip_izone = ip;
	}
	public String getIP(){
		return ip_izone;
	}
	/**
	 * Decrypts PIN, Payee, BillAmount and Amount with one cipher and maps SPLN and GPLN to PLN as
	 * presentmentInquiry does. Lookup, MAC, listed-MAC, decrypt and gateway failures return
	 * Integer codes 33, 36, 34, 91 and 92.
	 */
	public Object paymentRequest(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;

		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);

		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		if (!MACauth(subs.getMACAddr(), mac)) {
			result.put("ResponseCode", new Integer(36));
			return result;
		}

		if (mac.equals("00-08-74-F1-C8-7A")) {
			log.info("Request :" + struct.toString());
			log.info("Suspect MAC Address for "+terminalID+" -->" + mac + ", IP :" + ip_izone);
			result.put("ResponseCode", new Integer(34));
			ip_izone = "";
			return result;
		}

		struct.remove("MACAddress");

		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
			String encBill = struct.get("BillAmount").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();

			String encKey = subs.getEncryptionKey();

			byte[] key = Hex.decode(encKey);

			byte[] encrPIN = Hex.decode(encPIN.getBytes());
			byte[] encrPayee = Hex.decode(encPayee.getBytes());
			byte[] encrBill = Hex.decode(encBill.getBytes());
			byte[] encrAmount = Hex.decode(encAmount.getBytes());

			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(
					new BlowfishEngine()));

			// initializing cipher for decryption
			cipher.init(false, new KeyParameter(key));

			// decryption
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)]; // byte array for decrypted PIN
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)]; // byte array for decrypted payee
			byte[] plainBill = new byte[cipher.getOutputSize(encrBill.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount
					.length)];
			
			int outputLenPIN = cipher.processBytes(encrPIN, 0,
					encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);

			int outputLenPayee = cipher.processBytes(encrPayee, 0,
					encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);

			int outputLenBill = cipher.processBytes(encrBill, 0,
					encrBill.length, plainBill, 0);
			cipher.doFinal(plainBill, outputLenBill);

			int outputLenAmount = cipher.processBytes(encrAmount, 0,
					encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);

			String sPIN = new String(plainPIN);
			String sPayee = new String(plainPayee);
			String sBill = new String(plainBill);
			String sAmount = new String(plainAmount);
			
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();
			sBill = sBill.trim();
			sAmount = sAmount.trim();
			
			if(productCode.equals("SPLN")||productCode.equals("GPLN")){
				productCode = "PLN";
				struct.put("ProductCode", productCode);
			}

			struct.put("PIN", sPIN);
			struct.put("Payee", sPayee);
			struct.put("BillAmount", sBill);
			struct.put("Amount", sAmount);
		} catch (Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}

		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".paymentRequest";

			// Cleared before execute, as in presentmentInquiry; struct already holds the value as
			// IP.
			ip_izone = "";
			log.info("Request :" + loggable(struct));
			result = (HashMap) client.execute(method, params);

			result.remove("FirstName");

			log.info("Response :" + result.toString());
		} catch (Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		}

		return result;
	}
}
