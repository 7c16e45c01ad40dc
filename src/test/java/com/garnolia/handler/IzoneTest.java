/*
 * Drives the Izone handler through Servers after one activation per class whose key every later
 * terminalCall uses. The tests check what activation stores and what login returns, and they cover
 * balance and subscriber inquiries, a transfer that must raise the balance by its amount,
 * payments, top-ups and tokens. Every booking method is called, and the last test maps bad
 * terminal IDs, MACs and PINs to their codes. Tests that forward a PIN read
 * Servers.sentToGateway() right after the call that sent it.
 */
package com.garnolia.handler;

import static com.garnolia.Servers.call;
import static com.garnolia.Servers.code;
import static com.garnolia.Servers.terminalCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.garnolia.Servers;
import com.garnolia.db.Subscriber;
import com.garnolia.db.SubscriberDAO;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class IzoneTest
{
	private static final String TERMINAL = "IZ000001";
	private static final String MAC = "00-1A-2B-3C-4D-5E";
	private static String key;

	@BeforeClass
	public static void activate() throws Exception
	{
		Servers.start(true);
		HashMap result = call("Izone.activateClient", "TerminalID", TERMINAL, "MACAddress", MAC, "ActivationKey", "ACT001");
		assertEquals(0, code(result));
		// The activation key sent in must not be echoed back in the reply.
		assertFalse(result.containsKey("ActivationKey"));
		key = (String) result.get("EncryptionKey");
	}

	private HashMap izone(String method, String... fields) throws Exception
	{
		return terminalCall("Izone." + method, TERMINAL, MAC, key, fields);
	}

	@Test
	public void activationStoresTheTerminal()
	{
		Subscriber subs = new SubscriberDAO().findByTerminalID(TERMINAL);
		assertEquals(MAC, subs.getMACAddr());
		assertEquals(key, subs.getEncryptionKey());
	}

	@Test
	public void loginAnswersTheVersionAndSendsTheCallersAddress() throws Exception
	{
		HashMap result = izone("loginClient", "PIN", "123456", "FirstName", "agent1", "Version", "5.0.1");
		assertEquals(0, code(result));
		assertEquals("5.0.3", result.get("Version"));
		assertEquals("127.0.0.1", result.get("IP"));
		assertFalse(result.containsKey("PIN"));
	}

	@Test
	public void balanceAndSubscriberInquiry() throws Exception
	{
		assertNotNull(izone("balanceInquiry", "PIN", "123456", "FirstName", "agent1").get("Balance"));
		assertNotNull(izone("subscriberInquiry", "PIN", "123456", "FirstName", "agent1").get("Balance"));
	}

	@Test
	public void transferAddsTheAmount() throws Exception
	{
		// The balance is read first so the check does not depend on what other tests debited; if
		// it reads 1000, the transfer of 5000 must answer Balance as the string "6000".
		long before = Long.parseLong(izone("balanceInquiry", "PIN", "123456", "FirstName", "agent1").get("Balance").toString());
		HashMap result = izone("transferRequest", "PIN", "123456", "CustomerID", "380000099", "Amount", "5000", "Type", "1");
		assertEquals(0, code(result));
		assertEquals(Long.toString(before + 5000), result.get("Balance"));
	}

	@Test
	public void paymentRequest() throws Exception
	{
		HashMap result = izone("paymentRequest", "ProductCode", "SPLN", "PIN", "123456", "Payee", "123456789012",
			"BillAmount", "1000", "Amount", "1000");
		assertEquals(0, code(result));
		// The request names product SPLN, but the reply must carry PLN.
		assertEquals("PLN", result.get("ProductCode"));
		assertEquals("123456789012", result.get("Payee"));
	}

	@Test
	public void paymentAndPresentmentInquiry() throws Exception
	{
		HashMap payment = izone("paymentInquiry", "PIN", "123456", "Payee", "123456789012");
		assertEquals(0, code(payment));
		assertEquals("123456789012", payment.get("Payee"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
		HashMap result = izone("presentmentInquiry", "Version", "5.0.3", "ProductCode", "PLN", "PIN", "123456", "Payee", "123456789012");
		assertEquals(0, code(result));
		assertEquals("BILL PLN|Payee:123456789012|", result.get("ResponseData"));
	}

	@Test
	public void topupTokenAndTopupInquiry() throws Exception
	{
		HashMap topup = izone("topupRequest", "Destination", "08123456789", "Amount", "10000", "PIN", "123456", "FirstName", "agent1");
		assertEquals(0, code(topup));
		assertNotNull(topup.get("VoucherSN"));
		assertEquals(0, code(izone("tokenRequest", "Destination", "123456789012", "Amount", "20000", "PIN", "123456", "FirstName", "agent1")));
		assertEquals(new Integer(0), izone("topupInquiry", "PIN", "123456").get("ResponseCode"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
	}

	@Test
	public void bookingCalls() throws Exception
	{
		String[] methods = { "doGetSchedule", "doPayment", "doBooking", "doUpdatePax", "doCancelBooking", "doGetAgentBalance",
			"doGetOrigination", "doUpdateDestination", "doUpdateOrigination", "doManualSeat", "doGetSeatMapPerSubclass",
			"doGetDestination", "doCancelPayment" };
		// Every booking method gets the same KAI fields and must answer 0; the method name is the
		// assertion message, so a failure names the call that broke.
		for(int i = 0; i < methods.length; i++)
			assertEquals(methods[i], 0, code(izone(methods[i], "Version", "5.0.3", "ProductCode", "KAI", "PIN", "123456",
				"Payee", "BOOK01", "BillAmount", "100", "Amount", "100")));
	}

	@Test
	public void errorCodes() throws Exception
	{
		// The terminal ID IZ999999 is never activated here, and the expected code is 33.
		assertEquals(33, code(call("Izone.balanceInquiry", "TerminalID", "IZ999999", "MACAddress", MAC, "PIN", "00", "FirstName", "00")));
		// The stored MAC with its last byte changed from 5E to 5F gives 36, as does the
		// two-character MAC on the next line.
		assertEquals(36, code(call("Izone.balanceInquiry", "TerminalID", TERMINAL, "MACAddress", "00-1A-2B-3C-4D-5F", "PIN", "00", "FirstName", "00")));
		assertEquals(36, code(call("Izone.balanceInquiry", "TerminalID", TERMINAL, "MACAddress", "00", "PIN", "00", "FirstName", "00")));
		// A PIN that is not hexadecimal text is expected to give 91.
		assertEquals(91, code(call("Izone.paymentRequest", "TerminalID", TERMINAL, "MACAddress", MAC, "ProductCode", "PLN",
			"PIN", "not hex", "Payee", "00", "BillAmount", "00", "Amount", "00")));
	}
}
