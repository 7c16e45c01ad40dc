/*
 * Tests the PCSmart handler, where each test first activates its own terminal ID with a shared MAC
 * and then calls terminalCall with the returned key. It checks which client versions login
 * accepts. It checks that ResetClient refuses a wrong MAC or FirstName and leaves the terminal
 * stored, while a matching request removes the terminal and changes the subscriber's status row in
 * the ismart database. It also checks top-up inquiry codes.
 */
package com.garnolia.handler;

import static com.garnolia.Servers.call;
import static com.garnolia.Servers.code;
import static com.garnolia.Servers.terminalCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garnolia.Servers;
import com.garnolia.db.HibernateSessionIsmart;
import com.garnolia.db.SubscriberDAO;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class PCSmartTest
{
	/**
	 * Every terminal in this class shares this MAC; each test activates a different terminal ID,
	 * so no two tests touch the same subscriber row.
	 */
	private static final String MAC = "00-1A-2B-3C-4D-61";

	@BeforeClass
	public static void start() throws Exception
	{
		Servers.start(true);
	}

	/** Activates the terminal and returns its key. */
	private String activate(String terminalID) throws Exception
	{
		HashMap result = call("PCSmart.activateClient", "TerminalID", terminalID, "MACAddress", MAC, "ActivationKey", "ACT003");
		assertEquals(0, code(result));
		assertEquals(MAC, new SubscriberDAO().sFindByTerminalID(terminalID).getMACAddr());
		return (String) result.get("EncryptionKey");
	}

	@Test
	public void loginAnswersTheCirclekVersionAndRefusesAnUnsupportedOne() throws Exception
	{
		String key = activate("081234500001");
		HashMap result = terminalCall("PCSmart.loginClient", "081234500001", MAC, key, "PIN", "123456", "FirstName", "agent3", "Version", "4.0.1");
		assertEquals(0, code(result));
		assertEquals("4.0.2", result.get("Version"));
		// Version 4.0.3, above the 4.0.2 the server reports, is refused with 50.
		assertEquals(50, code(terminalCall("PCSmart.loginClient", "081234500001", MAC, key, "PIN", "123456", "FirstName", "agent3",
			"Version", "4.0.3")));
	}

	@Test
	public void resetClientBlocksTheSubscriberAndRemovesTheTerminal() throws Exception
	{
		// a PC client's terminal ID is its subscriber's msisdn
		String msisdn = "081234500002";
		String key = activate(msisdn);
		// Gives the msisdn a row in SUBSCRIBER_ISMART with status 1, which the successful reset
		// below must change.
		Servers.operator("ismart", "insert into SUBSCRIBER_ISMART(MSISDN, ACTIVATIONKEY, SUBSCRIBERSTATUS) values (?, 'ACT003', 1)", msisdn);

		// A wrong MAC gives 36, and a FirstName other than the msisdn gives 35; after each, the
		// terminal must still be stored, so a refused reset leaves it in place.
		assertEquals(36, code(terminalCall("PCSmart.ResetClient", msisdn, "00-1A-2B-3C-4D-99", key, "PIN", "123456", "FirstName", msisdn,
			"Version", "4.0.2")));
		assertNotNull(new SubscriberDAO().sFindByTerminalID(msisdn));
		assertEquals(35, code(terminalCall("PCSmart.ResetClient", msisdn, MAC, key, "PIN", "123456", "FirstName", "081234500009",
			"Version", "4.0.2")));
		assertNotNull(new SubscriberDAO().sFindByTerminalID(msisdn));

		assertEquals(0, code(terminalCall("PCSmart.ResetClient", msisdn, MAC, key, "PIN", "123456", "FirstName", msisdn, "Version", "4.0.2")));
		assertNull(new SubscriberDAO().sFindByTerminalID(msisdn));
		Object status = HibernateSessionIsmart.getSession()
			.createNativeQuery("select SUBSCRIBERSTATUS from SUBSCRIBER_ISMART where MSISDN = ?").setParameter(1, msisdn).uniqueResult();
		HibernateSessionIsmart.closeSession();
		// After the successful reset, the status read back must be 259, where the row was inserted
		// with 1.
		assertEquals(259, ((Number) status).intValue());
	}

	@Test
	public void topupInquiryForwardsThePINAndAShortMACIsRefused() throws Exception
	{
		String key = activate("081234500003");
		assertEquals(new Integer(0), terminalCall("PCSmart.topupInquiry", "081234500003", MAC, key, "PIN", "123456").get("ResponseCode"));
		assertEquals("123456", Servers.sentToGateway().get("PIN"));
		// The short MAC is refused with ResponseCode 36, read as an Integer like the success code
		// above.
		assertEquals(new Integer(36), terminalCall("PCSmart.topupInquiry", "081234500003", "00", key, "PIN", "123456").get("ResponseCode"));
	}
}
