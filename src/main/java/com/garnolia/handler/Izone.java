/*
 * Receives terminal requests as Hashtables and checks that the TerminalID belongs to a stored
 * Subscriber and that the reported MAC matches the stored one. It then decrypts the
 * Blowfish-encrypted fields with that subscriber's hex key and forwards the rewritten table over
 * XML-RPC to a gateway, returning the gateway's map or a local response code. Most public
 * operations take the same path: DAO lookup, MACauth, a check against listed MAC strings,
 * decryption, then client.execute with a two-element parameter vector. The static ip_izone value,
 * set through setIP, is copied into each request as IP and reset to an empty string on most exits.
 * activateClient is the exception: it forwards without a lookup or decryption and stores a new
 * Subscriber when the gateway answers 0.
 */
package com.garnolia.handler;

import com.garnolia.db.AppVersion;
import com.garnolia.db.Subscriber;
import com.garnolia.db.SubscriberDAO;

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

/**
 * Local response codes: 33 when no subscriber has the TerminalID, 36 when MACauth fails, 34 (35 in
 * activateClient) for a listed MAC string, and 91 or 92 on failures. loginClient, balanceInquiry,
 * subscriberInquiry, transferRequest and activateClient put these codes as Strings; every other
 * operation puts Integers, so a caller may see either type under ResponseCode.
 */
public class Izone {

	/**
	 * Read once when the class loads, from the izone.gateway.url system property with a built-in
	 * fallback. Each call builds its client from this field, so setting the property after class
	 * loading changes nothing.
	 */
	private static String url = System.getProperty("izone.gateway.url", "http://192.168.1.5:7001/connector/posgateway");
	/**
	 * Prefix of every remote method name: each operation calls handler + "." + a gateway-side
	 * name, for example iZoneGateway.balanceInquiry.
	 */
	private static String handler = "iZoneGateway";
	private static Logger log = Logger.getLogger("PCC");
	/**
	 * Static, so one value is shared by all instances and threads. setIP stores an address here,
	 * each operation copies it into the request as IP, and most paths then set it back to an empty
	 * string. An address therefore reaches the gateway only if setIP runs just before the
	 * operation.
	 */
	public static String ip_izone ="";
	
	public Izone() {
	}
	
	// Copy of the data for logging, with secret values hidden
	private static String maskSecrets(Map data) {
		// Working on a copy means the masked values never reach the map that is still forwarded or
		// returned afterwards. Only the PIN and EncryptionKey entries are replaced, and only when
		// present; every other field is logged as it stands.
		HashMap copy = new HashMap(data);
		if (copy.containsKey("PIN")) {
			copy.put("PIN", "****");
		}
		if (copy.containsKey("EncryptionKey")) {
			copy.put("EncryptionKey", "****");
		}
		// HashMap.toString renders the copy as {key=value, ...} for the log line.
		return copy.toString();
	}
	
	/**
	 * Handles a login by forwarding it to the gateway's subscriberInquiry method, then replaces
	 * the Version in the gateway's answer with the version stored for the app name izone. PIN and
	 * FirstName arrive hex-encoded and encrypted with the subscriber's key. The five key reads and
	 * both DAO lookups happen before the try, so a missing key throws out of the method instead of
	 * producing a response code.
	 */
	public Object loginClient(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		// The code treats a null result as an unknown terminal and answers 33 below.
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		// Looked up on every login. Its version string later overwrites whatever Version the
		// gateway sends back.
		AppVersion ver = subsdao.findByAppName("izone");
		try {
			// The caller's table is changed in place: IP is added here, MACAddress is removed, and
			// the encrypted values are replaced with plain text before forwarding.
			struct.put("IP", ip_izone);
			if(subs==null) {
				result.put("ResponseCode", "33");
				return result;
			}
			else {
				// MACauth compares the stored MAC with each 17-character slice of the reported
				// string. If no slice matches, the request ends with 36 and nothing is decrypted
				// or sent.
				if (!MACauth(subs.getMACAddr(), mac)) {
					result.put("ResponseCode", "36");
					return result;
				}
				else{
					// A reported string equal to one of these listed values has its request logged
					// in full, with the current ip_izone, and is refused with 34. ip_izone is
					// cleared on this path.
					if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
						log.info("Request :" + struct.toString());
						log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
						result.put("ResponseCode", "34");
						ip_izone= "";
						return result;
					}	
					else {
						// Removed so the MAC string is not sent on to the gateway.
						struct.remove("MACAddress");
						try {
							String encKey = subs.getEncryptionKey();
							// The stored key is a hex string, and its decoded bytes become the
							// Blowfish key. Any exception from decoding or decryption, such as a
							// ciphertext whose padding does not check out in doFinal, lands in the
							// inner catch with 92.
							byte[] key = Hex.decode(encKey);
							byte[] encrPIN = Hex.decode(encPIN.getBytes());
							byte[] encrUserID = Hex.decode(encUserID.getBytes());
							// Blowfish in CBC mode with PKCS7 padding, the padding the
							// single-argument PaddedBufferedBlockCipher uses. The cipher is
							// initialised once for decryption and reused for both fields. This
							// works because doFinal resets it, so the second field starts from the
							// same state as the first.
							cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
							cipher.init(false, new KeyParameter(key));
							// When decrypting, getOutputSize returns the ciphertext length rounded
							// to whole 8-byte blocks, which is never less than the plain text.
							// Example: an 8-byte ciphertext of the PIN 1234 gets an 8-byte buffer.
							// processBytes holds back the last block and returns 0, doFinal writes
							// the 4 plain bytes at offset 0 and strips 4 padding bytes, and 4 zero
							// bytes remain at the end of the array.
							byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
							byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];
							int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
									plainPIN, 0);
							cipher.doFinal(plainPIN, outputLenPIN);
							int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length,
									plainUserID, 0);
							cipher.doFinal(plainUserID, outputLenUser);
							// new String uses the platform default charset. trim then removes the
							// trailing zero bytes, since it drops every char up to a space, so
							// "1234" followed by four zeros becomes "1234". Leading or trailing
							// spaces in the real value are removed as well.
							String sPIN = new String(plainPIN);
							String suserID = new String(plainUserID);
							sPIN = sPIN.trim();
							suserID = suserID.trim();
							// These assignments only drop the local references to the byte arrays.
							// The plain values stay in sPIN and suserID and are put into the table
							// below.
							encrPIN = null;
							plainPIN = null;
							encrUserID = null;
							plainUserID = null;
						// A new config and client are built on every call, all pointing at the url
						// fixed at class load.
						XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
						config.setServerURL(new URL(url));
						XmlRpcClient client = new XmlRpcClient();
						client.setConfig(config);
						// The plain values overwrite the encrypted ones under the same keys, so
						// the gateway receives PIN and FirstName in plain text.
						struct.put("PIN", sPIN);
						struct.put("FirstName", suserID);
						Vector params = new Vector();
						// The gateway method takes two positional parameters: the request table,
						// then the integer 0.
						params.add(0, struct);
						params.add(1, new Integer(0));
						String method = handler + ".subscriberInquiry";
						// Cleared before the remote call, so ip_izone is already empty if the call
						// throws.
						ip_izone="";
						// maskSecrets hides the plain PIN in this request line. The response line
						// below uses result.toString directly.
						log.info("Request :" + maskSecrets(struct));
						// The cast expects the gateway to answer with a struct; any other type
						// throws ClassCastException into the inner catch. result is replaced only
						// on success, so a failed call returns the original empty map holding just
						// the 92 code.
						result = (HashMap) client.execute(method, params);
						// FirstName is removed before the answer goes back, and the gateway's
						// Version is swapped for the stored one. If reading ver throws, the catch
						// puts 92 into the gateway's map, which keeps the gateway's other fields.
						result.remove("FirstName");
						result.remove("Version");
						result.put("Version",ver.getVersion().trim());
						log.info("Response :" + result.toString());
						}
						catch (Exception e){
							e.printStackTrace();
							result.put("ResponseCode", "92");
						}
					}
				}
			}
		} catch (Exception ex) {
			// The outer handler covers the steps outside the inner try, such as the put of IP and
			// the MACauth call, and also answers 92.
			ex.printStackTrace();
			result.put("ResponseCode", "92");
		}
		return result;
	}
	
	/**
	 * Same flow as loginClient, but sent to the gateway's balanceInquiry method. The answer comes
	 * back with FirstName removed and without any version override. Unlike loginClient, a MAC
	 * mismatch is logged before 36 is returned.
	 */
	public Object balanceInquiry(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		// The lookup and the field reads run before the try, so neither a missing key nor a DAO
		// exception is turned into a response code.
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		try {
			// IP is added even on the paths that return early with 33 or 36; those returns leave
			// ip_izone as it was.
			struct.put("IP", ip_izone);
			if (subs==null) {
				result.put("ResponseCode", "33");
				return result;
			}
			else {
				if (!MACauth(subs.getMACAddr(), mac)) {
					// Logs the terminal and the reported MAC string so a mismatch can be traced;
					// the stored MAC is not logged.
					log.info("Invalid MAC Address for " + terminalID + " -->" + mac);
					result.put("ResponseCode", "36");
					return result;
				}
				else {
					// Both listed values are refused with 34. A reported string must first pass
					// MACauth to reach this test.
					if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
						log.info("Request :" + struct.toString());
						log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
						result.put("ResponseCode", "34");
						ip_izone= "";
						return result;
					}	
					else {
						// From here the table sent to the gateway no longer holds MACAddress.
						struct.remove("MACAddress");
			
						try {
							String encKey = subs.getEncryptionKey();
							// Key and ciphertexts are decoded from hex before the cipher is built,
							// so a decoding failure stops the request before any field is
							// decrypted.
							byte[] key = Hex.decode(encKey);
							byte[] encrPIN = Hex.decode(encPIN.getBytes());
							byte[] encrUserID = Hex.decode(encUserID.getBytes());
							// A fresh cipher per request means no state carries over between
							// terminals or keys.
							cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
							cipher.init(false, new KeyParameter(key));
							// Each buffer is sized from its own ciphertext. PIN and FirstName can
							// have different lengths, with any spare bytes left as zeros for trim
							// to remove.
							byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
							byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];
							int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
									plainPIN, 0);
							cipher.doFinal(plainPIN, outputLenPIN);
							int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length,
									plainUserID, 0);
							cipher.doFinal(plainUserID, outputLenUser);
							// Decoding and trimming follow loginClient's steps, so padding zeros
							// are dropped the same way.
							String sPIN = new String(plainPIN);
							String suserID = new String(plainUserID);
							sPIN = sPIN.trim();
							suserID = suserID.trim();
							encrPIN = null;
							plainPIN = null;
							encrUserID = null;
							plainUserID = null;
						// Built only after both fields decrypted without an exception.
						XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
						config.setServerURL(new URL(url));
						XmlRpcClient client = new XmlRpcClient();
						client.setConfig(config);
						// The decrypted PIN and FirstName replace their encrypted forms before the
						// table is sent.
						struct.put("PIN", sPIN);
						struct.put("FirstName", suserID);
						Vector params = new Vector();
						params.add(0, struct);
						params.add(1, new Integer(0));
						// Remote method name; the gateway side dispatches on this string.
						String method = handler + ".balanceInquiry";
						// Reset before the call, matching loginClient.
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						// A non-map answer or a transport exception ends in the inner catch with
						// 92.
						result = (HashMap) client.execute(method, params);
						// FirstName is not passed back to the terminal; every other field in the
						// gateway's answer is returned as is.
						result.remove("FirstName");
						log.info("Response :" + result.toString());
						}
						catch (Exception e){
							e.printStackTrace();
							result.put("ResponseCode", "92");
						}
					}
				}
			}
		} catch (Exception ex) {
			// Covers failures outside the inner try, for example an exception inside MACauth.
			ex.printStackTrace();
			result.put("ResponseCode", "92");
		}
		return result;
	}

	/**
	 * Sends the request to the gateway's subscriberInquiry, the same remote method loginClient
	 * uses, but returns the answer without reading the stored app version or replacing Version.
	 * TerminalID, PIN, FirstName and MACAddress must be present; Version is not read here.
	 */
	public Object subscriberInquiry(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		// A null Subscriber leads to 33.
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		try {
			struct.put("IP", ip_izone);
			if(subs==null) {
				result.put("ResponseCode", "33");
				return result;
			}
			else {
				// Mismatches are logged, as in balanceInquiry.
				if (!MACauth(subs.getMACAddr(), mac)) {
					log.info("Invalid MAC Address for " + terminalID + " -->" + mac);
					result.put("ResponseCode", "36");
					return result;
				}
				else {
					// Same two listed values as loginClient, refused with 34.
					if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
						log.info("Request :" + struct.toString());
						log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
						result.put("ResponseCode", "34");
						ip_izone= "";
						return result;
					}	
					else {
						// MACAddress is removed before the fields are decrypted.
						struct.remove("MACAddress");
						try {
							String encKey = subs.getEncryptionKey();
							byte[] key = Hex.decode(encKey);
							byte[] encrPIN = Hex.decode(encPIN.getBytes());
							byte[] encrUserID = Hex.decode(encUserID.getBytes());
							cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
							// false selects decryption; the KeyParameter carries only the key
							// bytes.
							cipher.init(false, new KeyParameter(key));
							// Buffer sizes come from the ciphertext lengths, as worked through in
							// loginClient.
							byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
							byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];
							int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
									plainPIN, 0);
							cipher.doFinal(plainPIN, outputLenPIN);
							int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length,
									plainUserID, 0);
							cipher.doFinal(plainUserID, outputLenUser);
							
							// Converted with the default charset, then trimmed to drop padding
							// zeros.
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
						// The plain values replace the encrypted ones under the same keys.
						struct.put("PIN", sPIN);
						struct.put("FirstName", suserID);
						Vector params = new Vector();
						params.add(0, struct);
						params.add(1, new Integer(0));
						// Same remote name as in loginClient; only the handling of the answer
						// differs.
						String method = handler + ".subscriberInquiry";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						// The answer map replaces result only when execute and the cast succeed.
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
						}
						catch (Exception e){
							// Decoding, decryption and transport failures all map to 92 in this
							// method.
							e.printStackTrace();
							result.put("ResponseCode", "92");
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("ResponseCode", "92");
		}
		return result;
	}

	/**
	 * Sends a deposit to the gateway's subscriberDeposit method. PIN, CustomerID and Amount are
	 * each hex-decoded and decrypted with the subscriber's key, and the Type field then decides
	 * how the customer id is sent. A mismatched MAC gets 36 without a log line.
	 */
	public Object transferRequest(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		// The CustomerID and Amount entries must be present and hold hex ciphertext.
		String encCustID = struct.get("CustomerID").toString().trim();
		String encAmount = struct.get("Amount").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		try {
			struct.put("IP", ip_izone);
			if(subs==null) {
				result.put("ResponseCode", "33");
				return result;
			}
			else {
				if (!MACauth(subs.getMACAddr(), mac)) {
					result.put("ResponseCode", "36");
					return result;
				}
				else {
					// Same two listed values as the other early operations, refused with 34.
					if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
						log.info("Request :" + struct.toString());
						log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
						result.put("ResponseCode", "34");
						ip_izone= "";
						return result;
					}	
					else {
						// Dropped so the MAC string is not forwarded.
						struct.remove("MACAddress");
						try {
							String encKey = subs.getEncryptionKey();
							byte[] key = Hex.decode(encKey);
							byte[] encrPIN = Hex.decode(encPIN.getBytes());
							byte[] encrCustID = Hex.decode(encCustID.getBytes());
							byte[] encrAmount = Hex.decode(encAmount.getBytes());
							// Three fields share one cipher. Each doFinal resets it, so the order
							// PIN, CustomerID, Amount does not affect the results.
							cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
							cipher.init(false, new KeyParameter(key));
							// Three buffers, each sized from its own ciphertext length.
							byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
							byte[] plainCustID = new byte[cipher.getOutputSize(encrCustID.length)];
							byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
							// The outputLen variables record how much processBytes wrote, so
							// doFinal writes the rest right after it in the same buffer.
							int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,plainPIN, 0);
							cipher.doFinal(plainPIN, outputLenPIN);
							int outputLenUser = cipher.processBytes(encrCustID, 0, encrCustID.length,plainCustID, 0);
							cipher.doFinal(plainCustID, outputLenUser);
							int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length,plainAmount, 0);
							cipher.doFinal(plainAmount, outputLenAmount);
							// All three values are trimmed after conversion, which drops the zero
							// bytes left past the plain text.
							String sPIN = new String(plainPIN);
							String sCustID = new String(plainCustID);
							String sAmount = new String(plainAmount);
							sPIN = sPIN.trim();
							sCustID = sCustID.trim();
							sAmount = sAmount.trim();
							encrPIN = null;
							plainPIN = null;
							encrCustID = null;
							plainCustID = null;
							encrAmount = null;
							plainAmount = null;
						XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
						config.setServerURL(new URL(url));
						XmlRpcClient client = new XmlRpcClient();
						client.setConfig(config);
						// PIN and Amount are always replaced with plain text; CustomerID depends
						// on Type below.
						struct.put("PIN", sPIN);
						struct.put("Amount", sAmount);
						// Type is parsed as an int, so a missing or non-numeric value throws into
						// the inner catch with 92. With Type 0 the plain customer id goes into
						// AdditionalData and CustomerID is removed. With any other Type,
						// CustomerID stays in the table as received.
						int type = Integer.parseInt(struct.get("Type").toString());
						if(type==0) {
							  struct.put("AdditionalData", sCustID);
							  struct.remove("CustomerID");
						}
						Vector params = new Vector();
						params.add(0, struct);
						params.add(1, new Integer(0));
						// The Java method is transferRequest but the remote name is
						// subscriberDeposit.
						String method = handler + ".subscriberDeposit";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						// As elsewhere, a non-map answer or transport error becomes 92.
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
						}
						catch (Exception e){
							// One catch for decryption, Type parsing and transport failures, so
							// all of them answer 92.
							e.printStackTrace();
							result.put("ResponseCode", "92");
						}
					}
				}
			}
		} catch (Exception ex) {
			// Covers steps before the inner try, with the same code.
			ex.printStackTrace();
			result.put("ResponseCode", "92");
		}
		return result;
	}

	/**
	 * Sends a bill payment to the gateway's paymentRequest method after decrypting PIN, Payee,
	 * BillAmount and Amount. The checks here sit outside any try and put Integer codes. A
	 * decryption failure answers 91 before anything is sent; a gateway failure answers 92.
	 */
	public Object paymentRequest(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		// Read before any check, so ProductCode must be present; its trimmed value drives the SPLN
		// rewrite below.
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		// IP is added before the subscriber check, so it is in the table on every path.
		struct.put("IP", ip_izone);
		if (subs==null) {
			// Integer here, while the earlier operations put the String "33".
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			// Not inside a try, so an exception from MACauth propagates to the caller.
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this listed value is refused with 34; the value "00" tested by several
				// other operations is not part of this check.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// MACAddress is removed before decryption, so even a request rejected with 91
					// has lost it.
					struct.remove("MACAddress");
					try {
						// The encrypted fields are read inside the try, so a missing one gives 91
						// instead of throwing out of the method.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						String encBill = struct.get("BillAmount").toString().trim();
						String encAmount = struct.get("Amount").toString().trim();
						// Any exception while decoding the key or a field is reported as 91.
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						byte[] encrBill = Hex.decode(encBill.getBytes());
						byte[] encrAmount = Hex.decode(encAmount.getBytes());
						// One cipher decrypts all four fields in turn; each doFinal resets it for
						// the next.
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						// Buffers are sized per field from the ciphertext lengths; unused tail
						// bytes stay zero and are trimmed later.
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						byte[] plainBill = new byte[cipher.getOutputSize(encrBill.length)];
						byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
						// Each processBytes writes all but the last block, and doFinal writes that
						// block without its padding.
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length,plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						int outputLenBill = cipher.processBytes(encrBill, 0, encrBill.length,
								plainBill, 0);
						cipher.doFinal(plainBill, outputLenBill);
						int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length,
								plainAmount, 0);
						cipher.doFinal(plainAmount, outputLenAmount);
						// Default-charset conversion followed by trim, as in the earlier
						// operations.
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						String sBill = new String(plainBill);
						String sAmount = new String(plainAmount);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						sBill = sBill.trim();
						sAmount = sAmount.trim();

						// ProductCode SPLN is forwarded as PLN; every other code is left
						// unchanged.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
						}
						// Only after all four decryptions succeed does the table receive plain
						// values, so a 91 return leaves these four entries encrypted.
						struct.put("PIN", sPIN);
						struct.put("Payee", sPayee);
						struct.put("BillAmount", sBill);
						struct.put("Amount", sAmount);
						
					} catch (Exception e) {
						// 91 marks a failure before the gateway was called.
						result.put("ResponseCode", new Integer(91));
						return result;
					}
					// The second try keeps gateway failures (92) apart from decryption failures
					// (91).
					try {
						XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
						config.setServerURL(new URL(url));
						XmlRpcClient client = new XmlRpcClient();
						client.setConfig(config);
						Vector params = new Vector();
						params.add(0, struct);
						params.add(1, new Integer(0));
						// The remote name matches the Java name here.
						String method = handler + ".paymentRequest";
						// Cleared just before the call, as in the other operations.
						ip_izone = "";
						log.info("Request :" + maskSecrets(struct));
						// On success result becomes the gateway's map; on failure the catch adds
						// 92 to the map held at that moment.
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Integer 92, in contrast to the String "92" of the first four operations.
						result.put("ResponseCode", new Integer(92));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Registers a terminal by forwarding the request, with only IP added, to the gateway's
	 * activateClient method. When the gateway answers 0, the method stores a new Subscriber with
	 * the reported MAC, the TerminalID and the EncryptionKey from the answer. No subscriber is
	 * looked up beforehand and nothing is decrypted.
	 */
	public Object activateClient(Hashtable struct) {
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		// Kept untrimmed in the table but trimmed here; the trimmed form is checked and later
		// stored.
		String MAC = struct.get("MACAddress").toString().trim();
		// Copied before the MAC check, so the listed-value log line below shows the table with IP.
		struct.put("IP",ip_izone);
		// Four listed strings are refused here with 35, a code used only by this operation.
		if(MAC.equals("00") || MAC.equals("00-08-74-F1-C8-7A") || MAC.equals("00-F0-CF-88-A1-6E") || MAC.equals("00-08-74-F1-03-83")){
			log.info("Request :" + struct.toString());
			log.info("Suspect MAC Address for " + terminalID + " -->" + MAC+", IP :"+ip_izone);
			result.put("ResponseCode", "35");
			ip_izone= "";
			return result;
		}		
		// Unlike the other operations, MACAddress stays in the table sent to the gateway.
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
			// Remote name matches the Java name.
			String method = handler + ".activateClient";			
			log.info("Request :" + struct.toString());
	
			// No reset of ip_izone before the call; it is cleared below once the result is ready.
			result = (HashMap) client.execute(method, params);
			
			// The code is parsed from its string form, so either an Integer or a numeric String is
			// accepted. A missing or non-numeric code throws, and the catch puts "92".
			int responseCode = Integer.parseInt(result.get("ResponseCode").toString());
			if(responseCode==0){
				SubscriberDAO subsdao = new SubscriberDAO();
				// The gateway's EncryptionKey becomes the hex key that later operations decode for
				// this terminal.
				String encryptionKey = result.get("EncryptionKey").toString().trim();
				Subscriber newSubs = new Subscriber();
				// The MAC is stored exactly as the terminal reported it, trimmed. MACauth later
				// compares this stored value with 17-character slices of each reported string.
				newSubs.setMACAddr(MAC);
				newSubs.setTerminalID(terminalID);
				newSubs.setEncryptionKey(encryptionKey);
				// An exception from persist reaches the catch, which overwrites the gateway's 0
				// with "92" in the returned map.
				subsdao.persist(newSubs);
			}
			
		} catch (Exception e) {
			// Covers URL, transport, cast, code parsing and persistence failures.
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		// These removals and the ip_izone reset run on both the success and the exception path.
		// EncryptionKey stays in the returned map; maskSecrets hides it only in the log line.
		result.remove("MACAddress");
		result.remove("ActivationKey");
		ip_izone="";
		log.info("Response :" + maskSecrets(result));
		return result;
	}
	
	/**
	 * Sends a top-up to the gateway's topupRequest method after decrypting Destination, Amount,
	 * PIN and FirstName. The failure codes follow paymentRequest: 91 for decryption and 92 for the
	 * gateway call. Both listed values are refused with 34.
	 */
	public Object topupRequest(Hashtable struct){
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		// The lookup sits outside any try, so a DAO exception propagates to the caller.
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		// Added before the checks, so the refused and accepted paths both carry it in the table.
		struct.put("IP",ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Same pair of listed values as the first four operations, with an Integer 34.
				if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// Removed before decryption, so a 91 response comes after the table has
					// already lost it.
					struct.remove("MACAddress");
					try {
						// Read inside the try; a missing field throws and is reported as 91.
						String encDestination = struct.get("Destination").toString().trim();
						String encAmount = struct.get("Amount").toString().trim();
						String encPin = struct.get("PIN").toString().trim();
						String encID = struct.get("FirstName").toString().trim();
						String encKey = subs.getEncryptionKey();
						// The subscriber's hex key decodes to the Blowfish key bytes used for all
						// four fields.
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPin.getBytes());
						byte[] encrAmount = Hex.decode(encAmount.getBytes());
						byte[] encrDestination = Hex.decode(encDestination.getBytes());
						byte[] encrID = Hex.decode(encID.getBytes());
						// One decrypting cipher handles all four fields; doFinal resets it between
						// them.
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)];
						byte[] plainDest = new byte[cipher.getOutputSize(encrDestination.length)];
						byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
						// The fields are decrypted in the order PIN, FirstName, Destination,
						// Amount. This differs from the order they were decoded in but changes no
						// result, because every field starts from a reset cipher.
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						int outputLenUser = cipher.processBytes(encrID,
								0, encrID.length, plainUserID, 0);
						cipher.doFinal(plainUserID, outputLenUser);
						int outputLenDest = cipher.processBytes(
								encrDestination, 0, encrDestination.length,
								plainDest, 0);
						cipher.doFinal(plainDest, outputLenDest);
						int outputLenAmount = cipher.processBytes(encrAmount,
								0, encrAmount.length, plainAmount, 0);
						cipher.doFinal(plainAmount, outputLenAmount);
						// Each buffer becomes a String and is trimmed, dropping the zero bytes
						// left after the plain text.
						String sPIN = new String(plainPIN);
						String suserID = new String(plainUserID);
						String sDest = new String(plainDest);
						String sAmount = new String(plainAmount);
						sPIN = sPIN.trim();
						suserID = suserID.trim();
						sDest = sDest.trim();
						sAmount = sAmount.trim();
						
						// The plain values overwrite the four encrypted entries only after all
						// decryptions succeed.
						struct.put("PIN", sPIN);
						struct.put("FirstName", suserID);
						struct.put("Destination", sDest);
						struct.put("Amount", sAmount);
					} catch (Exception e) {
						// Decryption failures return 91 without contacting the gateway.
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
						// Remote name matches the Java name.
						String method = handler + ".topupRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						// The gateway's answer replaces result only when the call succeeds and the
						// cast holds.
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// A transport or cast failure adds Integer 92 to the map result holds at
						// that moment.
						result.put("ResponseCode", new Integer(92));
						e.printStackTrace();
					}
				}				
			}
		}
		return result;
	}
	
	/**
	 * Takes the same steps with the same four fields as topupRequest, but sends them to the
	 * gateway's tokenRequest method. Failure codes are 91 for decryption and 92 for the gateway
	 * call.
	 */
	public Object tokenRequest(Hashtable struct){
		BufferedBlockCipher cipher = null;
		HashMap result = new HashMap();
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP",ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Both listed values are refused with 34 and ip_izone is cleared.
				if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// Destination, Amount, PIN and FirstName must be present; a missing one
						// throws inside the try and gives 91.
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
						// Fresh cipher per request, reset by each doFinal between fields.
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)];
						byte[] plainDest = new byte[cipher.getOutputSize(encrDestination.length)];
						byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						int outputLenUser = cipher.processBytes(encrID,
								0, encrID.length, plainUserID, 0);
						cipher.doFinal(plainUserID, outputLenUser);
						int outputLenDest = cipher.processBytes(
								encrDestination, 0, encrDestination.length,
								plainDest, 0);
						cipher.doFinal(plainDest, outputLenDest);
						int outputLenAmount = cipher.processBytes(encrAmount,
								0, encrAmount.length, plainAmount, 0);
						cipher.doFinal(plainAmount, outputLenAmount);
						// Conversion and trimming follow topupRequest.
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
					} catch (Exception e) {
						// No gateway call is made when decryption fails.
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
						// Only this name distinguishes the request from topupRequest.
						String method = handler + ".tokenRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						// FirstName is removed from the answer below, as in the other forwarding
						// operations.
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Gateway failures give 92 in this method.
						result.put("ResponseCode", new Integer(92));
						e.printStackTrace();
					}
				}				
			}
		}
		return result;
	}
	
	/**
	 * Decrypts only the PIN and forwards to the gateway's topupInquiry method. The gateway's
	 * ResponseCode is turned into an Integer before returning. Here both a decryption failure and
	 * a gateway failure answer 91.
	 */
	public Object topupInquiry(Hashtable struct){
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		// Added before the subscriber check, as in the other Integer-code operations.
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Both listed values are refused with 34.
				if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// Only PIN is decrypted; every other field goes to the gateway as
						// received.
						String encPIN = struct.get("PIN").toString().trim();
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						// The single buffer follows the sizing worked through in loginClient.
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						// Conversion, trimming and the overwrite of the encrypted PIN happen in
						// one step.
						struct.put("PIN", new String(plainPIN).trim());
					} catch (Exception e) {
						// Decryption failure answers 91 before any call.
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
						// Remote name matches the Java name.
						String method = handler + ".topupInquiry";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						// Assumes the answer holds a ResponseCode; an absent one throws into the
						// catch.
						String responseCode = result.get("ResponseCode").toString();
						
						// new Integer parses the string, so a gateway code "00" becomes 0 and the
						// leading zero is lost. A non-numeric code throws NumberFormatException
						// and the catch puts 91.
						result.put("ResponseCode", new Integer(responseCode));
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Transport, cast and code-conversion failures all give 91 here, not 92.
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Decrypts PIN and Payee and forwards to the gateway's paymentInquiry method. In this method
	 * ip_izone is cleared after the gateway call, in both the success and the catch branch, rather
	 * than before it. Failure codes are 91 for decryption and 92 for the gateway call.
	 */
	public Object paymentInquiry(Hashtable struct){
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Both listed values are refused with 34.
				if(mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// PIN and Payee must be present; reading them inside the try means a
						// missing one gives 91.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						// Two buffers, each sized from its own ciphertext length.
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						// Converted with the default charset and trimmed just before being put
						// into the table.
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						struct.put("PIN", sPIN.trim());
						struct.put("Payee", sPayee.trim());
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
						// Unlike the other operations, ip_izone is not reset before this call.
						String method = handler + ".paymentInquiry";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
						// Reset after a successful call; the catch below resets it as well.
						ip_izone="";
					} catch (Exception e) {
						// Gateway failures answer 92.
						result.put("ResponseCode", new Integer(92));
						e.printStackTrace();
						ip_izone="";
					}
				}
			}
		}
		return result;
	}


	/**
	 * Decrypts PIN and Payee, maps ProductCode SPLN to PLN, and forwards to the gateway's
	 * billingInquiry method, so the Java and remote names differ. TerminalID, MACAddress, Version
	 * and ProductCode are read before any check, and a missing one throws out of the method. Both
	 * the decryption stage and the gateway stage answer 91 on failure.
	 */
	public Object presentmentInquiry(Hashtable struct) {

		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		// The trimmed ProductCode is compared below; only SPLN triggers a rewrite.
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this single listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// Read inside the try, so a missing PIN or Payee gives 91.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						// One cipher decrypts PIN and then Payee; doFinal resets it between them.
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						
						// The rewrite happens only after both decryptions succeed, so a 91 return
						// leaves ProductCode as received.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
						}
						struct.put("PIN", sPIN);
						struct.put("Payee", sPayee);
					} catch (Exception e) {
						// Decryption failures answer 91 and nothing is sent.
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
						// The gateway method is billingInquiry, not presentmentInquiry.
						String method = handler + ".billingInquiry";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Gateway failures also answer 91 here, unlike paymentRequest.
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns true when mac_db equals any whole 17-character slice of mac_client, taken at offsets
	 * 0, 17, 34 and so on, so a reported string may hold several MACs back to back. Example: a
	 * 34-character value is checked as characters 0–16 and 17–33, while in a 20-character value
	 * only 0–16 is checked and the last 3 are ignored. Anything shorter than 17 characters, "00"
	 * included, returns false without a comparison.
	 */
	private boolean MACauth(String mac_db, String mac_client) {
		// The bound i + 17 <= length stops before a partial slice, so substring never runs past
		// the end.
		for (int i = 0; i + 17 <= mac_client.length(); i += 17) {
				String mac = mac_client.substring(i, i + 17);
				// equals is exact and case-sensitive; mac_db must match a slice character for
				// character.
				if (mac_db.equals(mac)){
						return true;
				}
		}
		return false;
	}
	
	/**
	 * Writes the static field, so the value is seen by whichever operation runs next on any
	 * instance.
	 */
	public void setIP(String ip){
		ip_izone = ip;
	}
	
	/**
	 * Returns the shared value, which is usually empty once an operation has cleared it.
	 */
	public String getIP() {
		return ip_izone;
	}
	
	/**
	 * Uses the same checks, decryption of PIN and Payee, and SPLN rewrite as presentmentInquiry,
	 * and sends the result to the gateway's getSchedule method. Unlike the other operations, it
	 * first logs the whole incoming table, with PIN and Payee still encrypted. Both failure stages
	 * answer 91.
	 */
	public Object doGetSchedule(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		// Logged before any field is read, so even a request that later throws for a missing key
		// leaves this line.
		log.info("struct:"+struct.toString());
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		// The trimmed ProductCode decides the SPLN rewrite below.
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// Read inside the try; a missing PIN or Payee answers 91.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						
						// SPLN is sent as PLN, after decryption succeeds.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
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
						// Java name doGetSchedule, remote name getSchedule.
						String method = handler + ".getSchedule";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Gateway failures answer 91.
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Handles the same fields as paymentRequest (PIN, Payee, BillAmount and Amount decrypted, SPLN
	 * rewritten to PLN) but sends them to the gateway's paymentReservation method. A decryption
	 * failure gives 91 and a gateway failure 92.
	 */
	public Object doPayment(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// All four encrypted fields must be present, and each must decrypt, or the
						// method returns 91.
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
						// One cipher handles four fields in sequence, reset by each doFinal.
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						byte[] plainBill = new byte[cipher.getOutputSize(encrBill.length)];
						byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length,plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						int outputLenBill = cipher.processBytes(encrBill, 0, encrBill.length,plainBill, 0);
						cipher.doFinal(plainBill, outputLenBill);
						int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length,plainAmount, 0);
						cipher.doFinal(plainAmount, outputLenAmount);
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						String sBill = new String(plainBill);
						String sAmount = new String(plainAmount);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						sBill = sBill.trim();
						sAmount = sAmount.trim();

						// The trimmed ProductCode read at the top is compared; the rewritten entry
						// replaces the untrimmed one in the table.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
						}
						struct.put("PIN", sPIN);
						struct.put("Payee", sPayee);
						struct.put("BillAmount", sBill);
						struct.put("Amount", sAmount);
						
					} catch (Exception e) {
						// No remote call is made after a decryption failure.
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
						// Java name doPayment, remote name paymentReservation.
						String method = handler + ".paymentReservation";
						ip_izone = "";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Unlike most of the do operations, a gateway failure here answers 92.
						result.put("ResponseCode", new Integer(92));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee, rewrites SPLN to PLN, and sends the table to the gateway's
	 * bookingRequest method. Both failure stages answer 91.
	 */
	public Object doBooking(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// PIN and Payee are the only decrypted fields; everything else is
						// forwarded as received.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						
						// The rewrite uses the trimmed ProductCode read before any check.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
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
						// Java name doBooking, remote name bookingRequest.
						String method = handler + ".bookingRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Gateway failures answer 91.
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN, Payee and Amount, rewrites SPLN to PLN, and sends the table to the gateway's
	 * updatePaxRequest method. Both failure stages answer 91.
	 */
	public Object doUpdatePax(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						// Amount is read and decrypted here, in addition to the PIN and Payee
						// handled by the other booking operations.
						String encAmount = struct.get("Amount").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						byte[] encrAmount = Hex.decode(encAmount.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						// Three buffers, each sized from its own ciphertext.
						byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);	
						
						// The third field uses the same cipher, already reset by the previous
						// doFinal.
						int outputLenAmount = cipher.processBytes(encrAmount, 0,
								encrAmount.length, plainAmount, 0);
						cipher.doFinal(plainAmount, outputLenAmount);	
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						String sAmount = new String(plainAmount);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						sAmount = sAmount.trim();
						
						// Applied after all three fields decrypt successfully.
						if(productCode.equals("SPLN")){
							struct.put("ProductCode", "PLN");
						}
						struct.put("PIN", sPIN);
						struct.put("Payee", sPayee);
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
						// Java name doUpdatePax, remote name updatePaxRequest.
						String method = handler + ".updatePaxRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's cancelBookingRequest method.
	 * ProductCode is read at the top but not rewritten, so SPLN goes out unchanged. Both failure
	 * stages answer 91.
	 */
	public Object doCancelBooking(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		// Reading ProductCode and Version still requires both keys to be present, or the method
		// throws.
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						
						// Plain PIN and Payee replace the encrypted entries only after both
						// decrypt.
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
						// Java name doCancelBooking, remote name cancelBookingRequest.
						String method = handler + ".cancelBookingRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's getAgentBalance method, without
	 * the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doGetAgentBalance(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						// A missing PIN or Payee throws inside the try and gives 91.
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doGetAgentBalance, remote name getAgentBalance.
						String method = handler + ".getAgentBalance";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						// Gateway failures answer 91.
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's getOriginationRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doGetOrigination(Hashtable struct) {
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// MACAddress is removed before decryption, as in the other operations.
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doGetOrigination, remote name getOriginationRequest.
						String method = handler + ".getOriginationRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's updateDestinationRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doUpdateDestination(Hashtable struct) {

		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				// Only this one listed value is refused with 34.
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doUpdateDestination, remote name updateDestinationRequest.
						String method = handler + ".updateDestinationRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's updateOriginationRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doUpdateOrigination(Hashtable struct) {
		
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// MACAddress is dropped before the fields are decrypted.
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doUpdateOrigination, remote name updateOriginationRequest.
						String method = handler + ".updateOriginationRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's manualSeatRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doManualSeat(Hashtable struct) {

		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// MACAddress is removed before decryption.
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doManualSeat, remote name manualSeatRequest.
						String method = handler + ".manualSeatRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's getSeatMapPerSubclass method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doGetSeatMapPerSubclass(Hashtable struct) {

		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						// Default-charset conversion, then trim to drop the zero bytes left after
						// the plain text.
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
						// Java name doGetSeatMapPerSubclass, remote name getSeatMapPerSubclass.
						String method = handler + ".getSeatMapPerSubclass";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's getDestinationRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91.
	 */
	public Object doGetDestination(Hashtable struct) {
		
		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
						cipher.doFinal(plainPIN, outputLenPIN);
						
						int outputLenPayee = cipher.processBytes(encrPayee, 0,
								encrPayee.length, plainPayee, 0);
						cipher.doFinal(plainPayee, outputLenPayee);
						
						String sPIN = new String(plainPIN);
						String sPayee = new String(plainPayee);
						sPIN = sPIN.trim();
						sPayee = sPayee.trim();
						
						// Plain PIN and Payee overwrite their encrypted forms before forwarding.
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
						// Java name doGetDestination, remote name getDestinationRequest.
						String method = handler + ".getDestinationRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Decrypts PIN and Payee and sends the table to the gateway's cancelPaymentRequest method,
	 * without the SPLN rewrite. Both failure stages answer 91, unlike doPayment, whose gateway
	 * failure answers 92.
	 */
	public Object doCancelPayment(Hashtable struct) {

		HashMap result = new HashMap();
		BufferedBlockCipher cipher = null;
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac= struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		struct.put("IP", ip_izone);
		if (subs==null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}
		else {
			if (!MACauth(subs.getMACAddr(), mac)) {
				result.put("ResponseCode", new Integer(36));
				return result;
			}
			else {
				if(mac.equals("00-08-74-F1-C8-7A")){
					log.info("Request :" + struct.toString());
					log.info("Suspect MAC Address for " + terminalID + " -->" + mac+", IP :"+ip_izone);
					result.put("ResponseCode", new Integer(34));
					ip_izone= "";
					return result;
				}	
				else {
					// MACAddress is removed before decryption.
					struct.remove("MACAddress");
					try {
						String encPIN = struct.get("PIN").toString().trim();
						String encPayee = struct.get("Payee").toString().trim();
						
						String encKey = subs.getEncryptionKey();
						byte[] key = Hex.decode(encKey);
						byte[] encrPIN = Hex.decode(encPIN.getBytes());
						byte[] encrPayee = Hex.decode(encPayee.getBytes());
						cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
						cipher.init(false, new KeyParameter(key));
						byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
						byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
						int outputLenPIN = cipher.processBytes(encrPIN,
								0, encrPIN.length, plainPIN, 0);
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
						// Java name doCancelPayment, remote name cancelPaymentRequest.
						String method = handler + ".cancelPaymentRequest";
						ip_izone="";
						log.info("Request :" + maskSecrets(struct));
						result = (HashMap) client.execute(method, params);
						result.remove("FirstName");
						log.info("Response :" + result.toString());
					} catch (Exception e) {
						result.put("ResponseCode", new Integer(91));
						e.printStackTrace();
					}
				}
			}
		}
		// Holds the gateway's map with FirstName removed, or a map carrying Integer 33, 34, 36 or
		// 91.
		return result;
	}
}
