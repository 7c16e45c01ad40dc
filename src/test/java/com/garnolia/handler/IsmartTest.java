/*
 * Drives the Ismart handler through Servers after one activation whose key is used by every later
 * terminalCall. The tests check that activation stores the key against the terminal and that login
 * answers with a version. They check that token, top-up and top-up inquiry succeed with the PIN
 * forwarded to the gateway and that payment inquiry echoes the payee. They also check the codes
 * given for a short MAC and for a telephone bill sent from an older client version.
 */
package com.garnolia.handler;

import static com.garnolia.Servers.call;
import static com.garnolia.Servers.code;
import static com.garnolia.Servers.terminalCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garnolia.Servers;
import com.garnolia.db.SubscriberDAO;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class IsmartTest
{
	private static final String TERMINAL = "IS000001";
	private static final String MAC = "00-1A-2B-3C-4D-60";
	private static String key;

	@BeforeClass
	public static void activate() throws Exception
	{
		Servers.start(true);
		HashMap result = call("Ismart.activateClient", "TerminalID", TERMINAL, "MACAddress", MAC, "ActivationKey", "ACT002");
		assertEquals(0, code(result));
		key = (String) result.get("EncryptionKey");
	}

	private HashMap ismart(String method, String... fields) throws Exception
	{
		return terminalCall("Ismart." + method, TERMINAL, MAC, key, fields);
	}

	@Test
	public void activationStoresTheTerminalAndLoginAnswersTheVersion() throws Exception
	{
		// The key that activation returned must be the one stored with the subscriber found by
		// this terminal ID.
		assertEquals(key, new SubscriberDAO().findByTerminalID(TERMINAL).getEncryptionKey());
		// A client at 5.0.2 is expected to be answered with version 5.0.3.
		HashMap result = ismart("loginClient", "PIN", "123456", "FirstName", "agent2", "Version", "5.0.2");
		assertEquals(0, code(result));
		assertEquals("5.0.3", result.get("Version"));
	}

	@Test
	public void tokenTopupAndTopupInquiry() throws Exception
	{
		HashMap token = ismart("tokenRequest", "Destination", "123456789012", "Amount", "20000", "PIN", "123456", "FirstName", "agent2");
		// Both tokenRequest and topupRequest are checked through an Integer ResponseCode taken
		// from the map rather than through code().
		assertEquals(new Integer(0), token.get("ResponseCode"));
		assertNotNull(token.get("VoucherSN"));
		assertEquals(new Integer(0), ismart("topupRequest", "Destination", "08123456789", "Amount", "10000", "PIN", "123456",
			"FirstName", "agent2").get("ResponseCode"));
		assertEquals(new Integer(0), ismart("topupInquiry", "PIN", "123456").get("ResponseCode"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
	}

	@Test
	public void paymentInquiryForwardsThePINAndPayee() throws Exception
	{
		HashMap payment = ismart("paymentInquiry", "PIN", "123456", "Payee", "123456789012");
		assertEquals(0, code(payment));
		assertEquals("123456789012", payment.get("Payee"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
	}

	@Test
	public void aShortMACIsRefused() throws Exception
	{
		// Sent through call, without the terminal key, with the two-character MAC "00"; the
		// expected answer is 36.
		assertEquals(36, code(call("Ismart.balanceInquiry", "TerminalID", TERMINAL, "MACAddress", "00", "PIN", "00", "FirstName", "00")));
	}

	@Test
	public void telephoneBillsNeedASupportedVersion() throws Exception
	{
		// The same telephone-bill inquiry gives 12 from a client at 3.0.1 and 0 from one at 5.0.3,
		// so the client version decides whether TEL is served.
		assertEquals(12, code(ismart("presentmentInquiry", "Version", "3.0.1", "ProductCode", "TEL", "PIN", "123456", "Payee", "0215550001")));
		assertEquals(0, code(ismart("presentmentInquiry", "Version", "5.0.3", "ProductCode", "TEL", "PIN", "123456", "Payee", "0215550001")));
	}
}
