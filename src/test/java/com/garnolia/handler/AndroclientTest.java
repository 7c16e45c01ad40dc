/*
 * Exercises the Androclient handler end to end through Servers: one activation per class yields an
 * encryption key, and every later request goes through terminalCall with the fixed terminal ID,
 * MAC and that key. The tests cover login, token and top-up requests, top-up, payment and
 * presentment inquiries and a payment request. Servers.sentToGateway() is read right after a
 * forwarding call to check that the PIN reached the gateway.
 */
package com.garnolia.handler;

import static com.garnolia.Servers.call;
import static com.garnolia.Servers.code;
import static com.garnolia.Servers.terminalCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garnolia.Servers;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class AndroclientTest
{
	private static final String TERMINAL = "AC000001";
	private static final String MAC = "00-1A-2B-3C-4D-62";
	/**
	 * Set once in activate and read by every test through androclient, so each test depends on
	 * that activation having returned code 0.
	 */
	private static String key;

	@BeforeClass
	public static void activate() throws Exception
	{
		Servers.start(true);
		HashMap result = call("Androclient.activateClient", "TerminalID", TERMINAL, "MACAddress", MAC, "ActivationKey", "ACT004");
		assertEquals(0, code(result));
		key = (String) result.get("EncryptionKey");
	}

	private HashMap androclient(String method, String... fields) throws Exception
	{
		// Prefixes the handler name, so each test passes only the method and its field name/value
		// pairs.
		return terminalCall("Androclient." + method, TERMINAL, MAC, key, fields);
	}

	@Test
	public void login() throws Exception
	{
		HashMap result = androclient("loginClient", "PIN", "123456", "FirstName", "agent4", "Version", "1.0");
		assertEquals(0, code(result));
		assertNotNull(result.get("Balance"));
	}

	@Test
	public void tokenTopupAndTopupInquiry() throws Exception
	{
		HashMap token = androclient("tokenRequest", "ItemID", "PLN20", "Amount", "20000", "PIN", "123456", "FirstName", "agent4");
		assertEquals(0, code(token));
		assertEquals("PLN20", token.get("ItemID"));
		assertNotNull(androclient("topupRequest", "Destination", "08123456789", "Amount", "10000", "PIN", "123456",
			"FirstName", "agent4").get("VoucherSN"));
		// ResponseCode of topupInquiry is compared as an Integer read straight from the reply map,
		// not through code().
		assertEquals(new Integer(0), androclient("topupInquiry", "PIN", "123456").get("ResponseCode"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
	}

	@Test
	public void paymentInquiriesAndPaymentRequest() throws Exception
	{
		HashMap inquiry = androclient("paymentInquiry", "PIN", "123456", "Payee", "123456789012");
		assertEquals(0, code(inquiry));
		assertEquals("123456789012", inquiry.get("Payee"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
		HashMap bill = androclient("presentmentInquiry", "Version", "1.0", "ProductCode", "GPLN", "PIN", "123456", "Payee", "123456789012");
		// The request names product GPLN, yet the expected bill text names PLN.
		assertEquals("BILL PLN|Payee:123456789012|", bill.get("ResponseData"));
		HashMap payment = androclient("paymentRequest", "ProductCode", "PLN", "PIN", "123456", "Payee", "123456789012",
			"BillAmount", "1000", "Amount", "1000");
		assertEquals(0, code(payment));
		assertEquals("1000", payment.get("Amount"));
	}
}
