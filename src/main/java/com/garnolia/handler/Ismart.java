package com.garnolia.handler;

import com.garnolia.db.AppVersion;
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

public class Ismart {

	/* URL, Handler untuk ke WPG */
	private static String url = System.getProperty("izone.gateway.url", "http://192.168.1.5:7001/connector/posgateway");
	private static String handler = "iZoneGateway";

	private static String url2 = System.getProperty("izone.gateway.url", "http://192.168.1.5:7001/connector/posgateway");
	private static String handler2 = "iZoneMultiGateway";
	
	/*
	 * URL, Handler untuk ke server iSmart
	 */
	private static String url1 = System.getProperty("ismart.gateway.url", "http://203.0.113.84:7001/connector/posgateway");
	private static String handler1 = "iSmartGateway";
	private static Logger log = Logger.getLogger("IPCC");

	/*
	 * Variabel global dimana nanti akan diisikan dengan IP dari client yang
	 * melakukan transaksi
	 */
	public static String ip_izone = "";

	/*
	 * Method Login ke server WPG
	 */
	public Object loginClient(Hashtable struct) {
		
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		AppVersion ver = subsdao.findByAppName("izone");
		
		try {
			/*
			 * masukan IP client ke dalam request untuk di log pada WPG
			 */
			struct.put("IP", ip_izone);

			/*
			 * jika versi aplikasi izone tidak ditemukan, jgn login dan
			 * berikan respon 33
			 */
			if (ver == null) {
				result.put("ResponseCode", "33");
				return result;
			}			
			
			/*
			 * jika subscriber tidak ditemukan, jgn login dan berikan
			 * respon 33
			 */
			if (subs == null) {
				result.put("ResponseCode", "33");
				return result;
			}			
			
			/* melakukan autentifikasi untuk mac address */
			if (MACauth(subs.getMACAddr(), mac) == false) {
				result.put("ResponseCode", "36");
				return result;
			} else {
				if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
					log.info("Request :" + maskForLog(struct));
					log.info("Suspect MAC Address for " + terminalID + " -->"
							+ mac + ", IP :" + ip_izone);
					result.put("ResponseCode", "34");
					ip_izone = "";
					return result;
				} else
					struct.remove("MACAddress");
			}
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrUserID = org.bouncycastle.util.encoders.Hex.decode(encUserID.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);

			/* konversi output dari cipher PIN dan User ID ke String */
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);

			sPIN = sPIN.trim();			
			suserID = suserID.trim();

			/* cleareance output dari cipher */
			encrPIN = null;
			plainPIN = null;
			
			encrUserID = null;
			plainUserID = null;

			/* PENGOLAHAN PARAMETER XML_RPC */

			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* MODIFIKASI STRUCT REQUEST */
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".subscriberInquiry";

			/* penanganan untuk ipcc */
			ip_izone = "";

			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method,params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			result.remove("Version");
			result.put("Version", ver.getVersion().trim());
			
			log.info("Response :" + result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		
		return result;
	}

	/*
	 * Method Balance Inquiry ke server WPG
	 */
	public Object balanceInquiry(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		java.util.HashMap result = new java.util.HashMap();
		
		try {
			/*
			 * masukan IP client ke dalam request untuk di log pada WPG
			 */
			struct.put("IP", ip_izone);

			/*
			 * jika subscriber tidak ditemukan, jgn proses dan berikan
			 * respon 33
			 */
			if (subs == null) {
				result.put("ResponseCode", "33");
				return result;
			}

			/* melakukan autentifikasi untuk mac address */
			if (MACauth(subs.getMACAddr(), mac) == false) {
				log.info("Invalid MAC Address for " + terminalID + " -->" + mac);
				result.put("ResponseCode", "36");
				return result;
			} else {
				if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
					log.info("Request :" + maskForLog(struct));
					log.info("Suspect MAC Address for " + terminalID + " -->"
							+ mac + ", IP :" + ip_izone);
					result.put("ResponseCode", "34");
					ip_izone = "";
					return result;
				} else
					struct.remove("MACAddress");
			}			

			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();
			
			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrUserID = org.bouncycastle.util.encoders.Hex.decode(encUserID.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenUser = cipher.processBytes(encrUserID, 0, encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			/* konversi output dari cipher PIN dan User ID ke String */
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);

			sPIN = sPIN.trim();			
			suserID = suserID.trim();

			/* cleareance output dari cipher */
			encrPIN = null;
			plainPIN = null;
			
			encrUserID = null;
			plainUserID = null;
			
			/* PENGOLAHAN PARAMETER XML_RPC */

			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* MODIFIKASI STRUCT REQUEST */
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".subscriberInquiry";

			/* penanganan untuk ipcc */
			ip_izone = "";

			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			log.info("Response :" + result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		
		return result;
	}

	/*
	 * Method Subscriber Inquiry ke server WPG
	 */
	public Object subscriberInquiry(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encUserID = struct.get("FirstName").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		java.util.HashMap result = new java.util.HashMap();

		try {
			/*
			 * masukan IP client ke dalam request untuk di log pada WPG
			 */
			struct.put("IP", ip_izone);			
			/*
			 * jika subscriber tidak ditemukan, jgn proses dan berikan
			 * respon 33
			 */
			if (subs == null) {
				result.put("ResponseCode", "33");
				return result;
			}

			/* melakukan autentifikasi untuk mac address */
			if (MACauth(subs.getMACAddr(), mac) == false) {
				log.info("Invalid MAC Address for " + terminalID + " -->" + mac);
				result.put("ResponseCode", "36");
				return result;
			} else {
				if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
					log.info("Request :" + maskForLog(struct));
					log.info("Suspect MAC Address for " + terminalID + " -->"
							+ mac + ", IP :" + ip_izone);
					result.put("ResponseCode", "34");
					ip_izone = "";
					return result;
				} else
					struct.remove("MACAddress");
			}			

			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrUserID = org.bouncycastle.util.encoders.Hex.decode(encUserID.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrUserID.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,
					plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenUser = cipher.processBytes(encrUserID, 0,
					encrUserID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);

			/* konversi output dari cipher PIN dan User ID ke String */
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);

			sPIN = sPIN.trim();			
			suserID = suserID.trim();
			
			/* cleareance output dari cipher */
			encrPIN = null;
			plainPIN = null;
			
			encrUserID = null;
			plainUserID = null;
			
			/* PENGOLAHAN PARAMETER XML_RPC */

			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* MODIFIKASI STRUCT REQUEST */
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".subscriberInquiry";

			/* penanganan untuk ipcc */
			ip_izone = "";

			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			log.info("Response :" + result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		
		return result;
	}

	/*
	 * Method Transfer Request ke server WPG
	 */
	public Object transferRequest(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String encPIN = struct.get("PIN").toString().trim();
		String encCustID = struct.get("CustomerID").toString().trim();
		String encAmount = struct.get("Amount").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		java.util.HashMap result = new java.util.HashMap();

		try {
			/*
			 * masukan IP client ke dalam request untuk di log pada WPG
			 */
			struct.put("IP", ip_izone);

			/*
			 * jika subscriber tidak ditemukan, jgn proses dan berikan
			 * respon 33
			 */
			if (subs == null) {
				result.put("ResponseCode", "33");
				return result;
			}

			/* melakukan autentifikasi untuk mac address */
			if (MACauth(subs.getMACAddr(), mac) == false) {
				result.put("ResponseCode", "36");
				return result;
			} else {
				if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
					log.info("Request :" + maskForLog(struct));
					log.info("Suspect MAC Address for " + terminalID + " -->"
							+ mac + ", IP :" + ip_izone);
					result.put("ResponseCode", "34");
					ip_izone = "";
					return result;
				} else
					struct.remove("MACAddress");
			}
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();
			
			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrCustID = org.bouncycastle.util.encoders.Hex.decode(encCustID.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainCustID = new byte[cipher.getOutputSize(encrCustID.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenUser = cipher.processBytes(encrCustID, 0, encrCustID.length, plainCustID, 0);
			cipher.doFinal(plainCustID, outputLenUser);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount,	outputLenAmount);

			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String sCustID = new String(plainCustID);
			String sAmount = new String(plainAmount);

			sPIN = sPIN.trim();			
			sCustID = sCustID.trim();
			sAmount = sAmount.trim();
			
			/* cleareance output dari cipher */
			encrPIN = null;
			plainPIN = null;
			
			encrCustID = null;
			plainCustID = null;
			
			encrAmount = null;
			plainAmount = null;
			
			/* PENGOLAHAN PARAMETER XML_RPC */

			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* MODIFIKASI STRUCT REQUEST */
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("Amount", sAmount);
			
			int type = Integer.parseInt(struct.get("Type").toString());
			
			if (type == 0){
				struct.put("AdditionalData", sCustID);
				struct.remove("CustomerID");
			}

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));

			String method = handler + ".subscriberDeposit";

			/* penanganan untuk ipcc */
			ip_izone = "";

			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			log.info("Response :" + result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			result.put("ResponseCode", "92");
		}
		
		return result;
	}

	/*
	 * Method Request Payment ke server WPG
	 */
	public Object paymentRequest(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);	
		java.util.HashMap result = new java.util.HashMap();
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
			
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}			

		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
			String encBill = struct.get("BillAmount").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			byte[] encrBill = org.bouncycastle.util.encoders.Hex.decode(encBill.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
			byte[] plainBill = new byte[cipher.getOutputSize(encrBill.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
			
			int outputLenBill = cipher.processBytes(encrBill, 0, encrBill.length, plainBill, 0);
			cipher.doFinal(plainBill, outputLenBill);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String sPayee = new String(plainPayee);
			String sBill = new String(plainBill);
			String sAmount = new String(plainAmount);

			sPIN = sPIN.trim();			
			sPayee = sPayee.trim();
			sBill = sBill.trim();
			sAmount = sAmount.trim();
			
			/* MODIFIKASI PRODUCT ID: SPLN dan GPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN") || productCode.equals("GPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("Payee", sPayee);
			struct.put("BillAmount", sBill);
			struct.put("Amount", sAmount);
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".paymentRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");			
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		}
		
		return result;
	}
	
	/*
	 * Method Activate Client Akses ke server WPG
	 */
	public Object activateClient(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
				
		String terminalID = struct.get("TerminalID").toString().trim();		
		String MAC = struct.get("MACAddress").toString().trim();

		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		/*
		 * pemblokiran MAC Address mencurigakan
		 */
		if (MAC.equals("00") || MAC.equals("00-08-74-F1-C8-7A")) {
			log.info("Request :" + maskForLog(struct));
			log.info("Suspect MAC Address for " + terminalID + " -->"
					+ MAC + ", IP :" + ip_izone);
			result.put("ResponseCode", "34");
			ip_izone = "";
			return result;
		}
		
		try {			
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
			
            String method = handler2 + ".activateClient";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);
			
			int responseCode = Integer.parseInt(result.get("ResponseCode").toString());
			
			/* proses utama menyimpan subscriber beserta Encryption key ke database */
			if (responseCode == 0) {
				/* inkues database */
				SubscriberDAO subsdao = new SubscriberDAO();
				
				String encryptionKey = result.get("EncryptionKey").toString().trim();				
				
				/* membentuk subscriber baru */
				Subscriber newSubs = new Subscriber();
				
				newSubs.setMACAddr(MAC);
				newSubs.setTerminalID(terminalID);
				newSubs.setEncryptionKey(encryptionKey);
				subsdao.persist(newSubs);
			}
		} catch(Exception e) {
			log.error("error triggered");
			e.printStackTrace();
			result.put("ResponseCode", "92");
		} 
		
		/* clearance response */
		result.remove("MACAddress");
		result.remove("ActivationKey");
		
		/* handle untuk IP cleareance */
		ip_izone = "";
		log.info("Response :" + maskForLog(result));
		
		return result;
	}
	
	/*
	 * Method Token Request to iSmart server
	 */
	public Object tokenRequest(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;
		java.util.HashMap result = new java.util.HashMap();

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);

		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}			
		
		/*
		 * proses terkait dekripsi data client
		 */
		
		try {
			String encDest = struct.get("Destination").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			String encPin = struct.get("PIN").toString().trim();
			String encID = struct.get("FirstName").toString().trim();		

			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPin.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());
			byte[] encrDest = org.bouncycastle.util.encoders.Hex.decode(encDest.getBytes());
			byte[] encrID = org.bouncycastle.util.encoders.Hex.decode(encID.getBytes());		

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainUserID = new byte[cipher.getOutputSize(encrID.length)];
			byte[] plainDest = new byte[cipher.getOutputSize(encrDest.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];
			

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenUser = cipher.processBytes(encrID, 0, encrID.length, plainUserID, 0);
			cipher.doFinal(plainUserID, outputLenUser);
			
			int outputLenDest = cipher.processBytes(encrDest, 0, encrDest.length, plainDest, 0);
			cipher.doFinal(plainDest, outputLenDest);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			String sDest = new String(plainDest);
			String sAmount = new String(plainAmount);

			/*trim notasi */
			sPIN = sPIN.trim();			
			suserID = suserID.trim();			
			sDest = sDest.trim();
			sAmount = sAmount.trim();
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			struct.put("Destination", sDest);
			struct.put("Amount", sAmount);			

		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));			
			return result;
		}
		
		/*
		 * proses transaksi ke server iSmart
		 */
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler1 + ".tokenRequest";

			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			
			/* ubah ResponseCode menjadi Integer */
			String responseCode = result.get("ResponseCode").toString();
			result.put("ResponseCode", new Integer(responseCode));
			
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/*
	 * Method Topup Request to iSmart server
	 */
	public Object topupRequest(Hashtable struct) {
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;
		java.util.HashMap result = new java.util.HashMap();

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);	
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}			
		
		/*
		 * proses terkait dekripsi data client
		 */
		
		try {
			/* ambil data dari request */
			String encDestination = struct.get("Destination").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			String encPin = struct.get("PIN").toString().trim();	
			String encID = struct.get("FirstName").toString().trim();
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPin.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());
			byte[] encrDestination = org.bouncycastle.util.encoders.Hex.decode(encDestination.getBytes());
			byte[] encrID = org.bouncycastle.util.encoders.Hex.decode(encID.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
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
			
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String suserID = new String(plainUserID);
			String sDest = new String(plainDest);
			String sAmount = new String(plainAmount);

			sPIN = sPIN.trim();
			suserID = suserID.trim();
			sDest = sDest.trim();
			sAmount = sAmount.trim();
			
			/* penggabungan hasil chipper ke struct request */
			struct.put("PIN", sPIN);
			struct.put("FirstName", suserID);
			struct.put("Destination", sDest);
			struct.put("Amount", sAmount);			
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler1 + ".topupRequest";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			
			/* ubah ResponseCode menjadi Integer */
			String responseCode = result.get("ResponseCode").toString();
			result.put("ResponseCode", new Integer(responseCode));
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/*
	 * Method Topup Inquiry to iSmart server
	 */
	public Object topupInquiry(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();		
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);			
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", "36");
			return result;
		} else {
			if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}			
		
		/*
		 * dekripsi PIN dan masukkan ke request
		 */
		try {
			/* ambil data dari request */
			String encPIN = struct.get("PIN").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			struct.put("PIN", new String(plainPIN).trim());
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
	
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url1));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
			
			String method = handler1 + ".topupInquiry";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");
			
			/* ubah ResponseCode menjadi Integer */
			String responseCode = result.get("ResponseCode").toString();
			result.put("ResponseCode", new Integer(responseCode));
			log.info("Response :" + result.toString());	
		
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/*
	 * Method Payment Inquiry ke server WPG
	 */
	public Object paymentInquiry(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();

		/* inkues database untuk MAC */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00") || mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		/*
		 * dekripsi data client dan masukkan ke request
		 */
		
		try {
			/* ambil data dari request */
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
			struct.put("PIN", sPIN.trim());
			struct.put("Payee", sPayee.trim());
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
	
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
			
			String method = handler + ".paymentInquiry";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			
			log.info("Response :" + result.toString());	
			ip_izone = "";
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
			ip_izone = "";
		} 
				
		return result;
	}
	
	/*
	 * Method Presentment Inquiry
	 */
	public Object presentmentInquiry(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/*
		 * penolakan untuk produk telkom berbasiskan versi;
		 * semua versi lain direject
		 */
		if (productCode.equals("TEL")){
			if (!(version.equals("3.0.2") || version.equals("3.0.3") ||
				version.equals("3.0.4") || version.equals("3.0.5") ||
				version.equals("3.0.6") || version.equals("3.0.7") ||
				version.equals("5.0.1") || version.equals("5.0.2") ||
				version.equals("5.0.3"))) {
				result.put("ResponseCode", new Integer(12));
				return result;				
			}
		}
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		/*
		 * proses terkait dekripsi data client
		 */
		
		try {
			/* ambil data dari request */
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();
			
			/* MODIFIKASI PRODUCT ID: SPLN dan GPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN") || productCode.equals("GPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
	
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
			
			String method = handler + ".billingInquiry";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());		
				
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	private boolean MACauth(String mac_db, String mac_client) {
		boolean res = false;		
		String mac = "";
		
		/*
		 * mac_client berisi satu atau beberapa MAC Address (17 karakter)
		 * yang digabung; masing-masing dicocokkan dengan MAC di database
		 */
		for (int inc=0;inc+17<=mac_client.length();inc+=17) {
			mac = mac_client.substring(inc,inc+17);		
			if (mac_db.equals(mac)) {
				res = true;
				break;			
			}
		}		
		
		return res;
	}
	
	public void setIP(String ip){
		ip_izone=ip;
	}
	public String getIP(){
		return ip_izone;
	}
	
	/* isi map untuk log, dengan PIN dan EncryptionKey disamarkan */
	private static String maskForLog(java.util.Map data) {
		java.util.HashMap copy = new java.util.HashMap(data);
		if (copy.containsKey("PIN"))
			copy.put("PIN", "****");
		if (copy.containsKey("EncryptionKey"))
			copy.put("EncryptionKey", "****");
		return copy.toString();
	}
	
	public Object doGetSchedule(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		log.info("struct:"+maskForLog(struct));
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();
		
			/* MODIFIKASI PRODUCT ID: SPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".getSchedule";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doPayment(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
			String encBill = struct.get("BillAmount").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			byte[] encrBill = org.bouncycastle.util.encoders.Hex.decode(encBill.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
			byte[] plainBill = new byte[cipher.getOutputSize(encrBill.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
			
			int outputLenBill = cipher.processBytes(encrBill, 0, encrBill.length, plainBill, 0);
			cipher.doFinal(plainBill, outputLenBill);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String sPayee = new String(plainPayee);
			String sBill = new String(plainBill);
			String sAmount = new String(plainAmount);

			sPIN = sPIN.trim();			
			sPayee = sPayee.trim();
			sBill = sBill.trim();
			sAmount = sAmount.trim();
			
			/* MODIFIKASI PRODUCT ID: SPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("Payee", sPayee);
			struct.put("BillAmount", sBill);
			struct.put("Amount", sAmount);
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".paymentReservation";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(92));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doBooking(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();
			
			/* MODIFIKASI PRODUCT ID: SPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".bookingRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doUpdatePax(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
			String encAmount = struct.get("Amount").toString().trim();
			
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			byte[] encrAmount = org.bouncycastle.util.encoders.Hex.decode(encAmount.getBytes());

			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
			byte[] plainAmount = new byte[cipher.getOutputSize(encrAmount.length)];

			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length,plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
			
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
			
			int outputLenAmount = cipher.processBytes(encrAmount, 0, encrAmount.length, plainAmount, 0);
			cipher.doFinal(plainAmount, outputLenAmount);
			
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);
			String sPayee = new String(plainPayee);
			String sAmount = new String(plainAmount);

			sPIN = sPIN.trim();			
			sPayee = sPayee.trim();
			sAmount = sAmount.trim();
			
			/* MODIFIKASI PRODUCT ID: SPLN dikirim sebagai PLN */
			if (productCode.equals("SPLN"))
				struct.put("ProductCode", "PLN");
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);
			struct.put("Payee", sPayee);
			struct.put("Amount", sAmount);
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".updatePaxRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doCancelBooking(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);		
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".cancelBookingRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doGetAgentBalance(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".getAgentBalance";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doGetOrigination(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".getOriginationRequest";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doUpdateDestination(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".updateDestinationRequest";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doUpdateOrigination(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".updateOriginationRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doManualSeat(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".manualSeatRequest";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doGetSeatMapPerSubclass(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".getSeatMapPerSubclass";

			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public Object doGetDestination(Hashtable struct) {
		java.util.HashMap result = new java.util.HashMap();
		
		/* persiapan untuk bouncy castle */
		BufferedBlockCipher cipher = null;

		/* ambil data dari request */
		String terminalID = struct.get("TerminalID").toString().trim();
		String mac = struct.get("MACAddress").toString().trim();
		String version = struct.get("Version").toString().trim();
		String productCode = struct.get("ProductCode").toString().trim();		
		
		/* inkues database */
		SubscriberDAO subsdao = new SubscriberDAO();
		Subscriber subs = subsdao.findByTerminalID(terminalID);
		/*
		 * masukan IP client ke dalam request untuk di log pada WPG
		 */
		struct.put("IP", ip_izone);
		
		/*
		 * jika subscriber tidak ditemukan, jgn proses dan berikan
		 * respon 33
		 */
		if (subs == null) {
			result.put("ResponseCode", new Integer(33));
			return result;
		}

		/* melakukan autentifikasi untuk mac address */
		if (MACauth(subs.getMACAddr(), mac) == false) {
			result.put("ResponseCode", new Integer(36));
			return result;
		} else {
			if (mac.equals("00-08-74-F1-C8-7A")) {
				log.info("Request :" + maskForLog(struct));
				log.info("Suspect MAC Address for " + terminalID + " -->"
						+ mac + ", IP :" + ip_izone);
				result.put("ResponseCode", new Integer(34));
				ip_izone = "";
				return result;
			} else
				struct.remove("MACAddress");
		}
		
		try {
			String encPIN = struct.get("PIN").toString().trim();
			String encPayee = struct.get("Payee").toString().trim();
					
			/*
			 * mengambil primary key dari database untuk dipakai untuk
			 * mendekripsi
			 */
			String encKey = subs.getEncryptionKey();			

			/* melakukan konversi hex ke byte untuk key dan var enkrip */
			byte[] key = org.bouncycastle.util.encoders.Hex.decode(encKey);
			byte[] encrPIN = org.bouncycastle.util.encoders.Hex.decode(encPIN.getBytes());
			byte[] encrPayee = org.bouncycastle.util.encoders.Hex.decode(encPayee.getBytes());
			
			/* jenis cipher blok 64 bit dengan PKCS#5 padding */
			cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
			cipher.init(false, new KeyParameter(key));

			/* proses pchiper */
			byte[] plainPIN = new byte[cipher.getOutputSize(encrPIN.length)];
			byte[] plainPayee = new byte[cipher.getOutputSize(encrPayee.length)];
				
			int outputLenPIN = cipher.processBytes(encrPIN, 0, encrPIN.length, plainPIN, 0);
			cipher.doFinal(plainPIN, outputLenPIN);
				
			int outputLenPayee = cipher.processBytes(encrPayee, 0, encrPayee.length, plainPayee, 0);
			cipher.doFinal(plainPayee, outputLenPayee);
								
			/* konversi output dari cipher ke String */
			String sPIN = new String(plainPIN);			
			String sPayee = new String(plainPayee);	
		
			/* trimming hasil chiper */
			sPIN = sPIN.trim();
			sPayee = sPayee.trim();			
			
			/* pengembalian nilai decryption untuk dipakai sebagai request */
			struct.put("PIN", sPIN);			
			struct.put("Payee", sPayee);	
			
		}  catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			return result;
		}
		
		try {
			/* PENGOLAHAN PARAMETER XML_RPC */
			/* set parameter URL untuk service http XML-RPC */
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(url));

			/* proses transaksi ke server */
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			/* setting parameter */
			Vector params = new Vector();
			params.add(0, struct);
			params.add(1, new Integer(0));
						
			String method = handler + ".getDestinationRequest";
			
			/* penanganan untuk ipcc */
			ip_izone = "";
			
			log.info("Request :" + maskForLog(struct));
			result = (HashMap) client.execute(method, params);

			/* receive response, hapus FirstName */
			result.remove("FirstName");		
			log.info("Response :" + result.toString());	
			
		} catch(Exception e) {
			result.put("ResponseCode", new Integer(91));
			e.printStackTrace();
		} 
		
		return result;
	}
	
}
