/*
 * Sends encrypted terminal messages over HTTP to the /jclient and /smart paths. Each message is
 * the terminal ID in clear, a '|', and the request encrypted under that terminal's key; replies
 * are decrypted under the same key. A terminal is first activated under DEFAULT_KEY, and the key
 * in that reply is used for its later jobs.
 */
package com.garnolia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnolia.Servers;
import com.garnolia.util.Encryption;
import com.garnolia.util.ResponseMapper;

import java.net.URLEncoder;

import org.jpos.iso.ISOUtil;
import org.junit.BeforeClass;
import org.junit.Test;

public class JClientServletTest
{
	private static final String HW = "HW0000000001";
	/**
	 * Activation requests are encrypted under this key, both in activate and in formPostsAreRead.
	 */
	private static final String DEFAULT_KEY = "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";

	@BeforeClass
	public static void start() throws Exception
	{
		Servers.start(true);
	}

	/** A request message: the header, then the fields each closed by '|'. */
	private static String request(String type, String procCode, String hw, String amount, String fields) throws Exception
	{
		// Uses the same 45-character header layout as the message tests, with trace 0001 and the
		// hardware code padded to 12.
		return type + "0001" + procCode + ISOUtil.strpad(hw, 12) + "0" + "123456" + "IDR" + ISOUtil.strpad(amount, 12) + "|" + fields;
	}

	/** Sends the request of the terminal encrypted under the key, and returns the reply decrypted under it. */
	private static String send(String path, String terminalID, String key, String request) throws Exception
	{
		// The terminal ID stays in clear before the '|'; only the request after it is encrypted.
		String msg = terminalID + "|" + Encryption.performEncrypt(request, key);
		String reply = Servers.get(path + "?msg=" + URLEncoder.encode(msg, "UTF-8"));
		assertTrue(reply, reply.endsWith("|"));
		// The reply is ciphertext followed by a '|', which is cut off before decrypting.
		return Encryption.decryptor(reply.substring(0, reply.length() - 1), key);
	}

	/** Activates the terminal and returns the key that the reply carries. */
	private static String activate(String path, String terminalID) throws Exception
	{
		String reply = send(path, terminalID, DEFAULT_KEY, request("10", "9401", HW, "", "ACT005|"));
		assertEquals("11", reply.substring(0, 2));
		assertEquals("9401", reply.substring(6, 10));
		assertEquals("00", reply.substring(23, 25));
		// The body after the header is the new key and its closing '|', which is dropped.
		return reply.substring(45, reply.length() - 1);
	}

	private static void assertReply(String reply, String type, String procCode, String responseCode)
	{
		assertEquals(reply, type, reply.substring(0, 2));
		assertEquals(reply, procCode, reply.substring(6, 10));
		assertEquals(reply, responseCode, reply.substring(23, 25));
	}

	@Test
	public void terminalJobsOnJclient() throws Exception
	{
		String terminal = "38000001";
		String key = activate("/jclient", terminal);

		String balance = send("/jclient", terminal, key, request("10", "7900", HW, "", ""));
		assertReply(balance, "11", "7900", "00");
		// The first balance of a newly activated terminal must equal Servers.START_BALANCE, read
		// from the amount field at 32-44.
		assertEquals(Long.toString(Servers.START_BALANCE), balance.substring(32, 44).trim());

		assertReply(send("/jclient", terminal, key, request("20", "7000", HW, "10000", "TUI|08123456789|")), "21", "7000", "00");

		String bill = send("/jclient", terminal, key, request("10", "7300", HW, "", "PLN|123456789012|"));
		assertReply(bill, "11", "7300", "00");
		assertTrue(bill, bill.contains("Payee:123456789012"));

		assertReply(send("/jclient", terminal, key, request("20", "7300", HW, "1000", "PLN|123456789012|")), "21", "7300", "00");
		assertReply(send("/jclient", terminal, key, request("10", "7400", HW, "5000", "380000099|")), "11", "7400", "00");
		assertReply(send("/jclient", terminal, key, request("10", "9402", HW, "", "654321|")), "11", "9402", "00");

		// A top-up of 999999999 must be declined with 51 and carry the message for 51.
		String declined = send("/jclient", terminal, key, request("20", "7000", HW, "999999999", "TUI|08123456789|"));
		assertReply(declined, "21", "7000", "51");
		assertTrue(declined, declined.contains(ResponseMapper.getErrorMessage(51)));

		// The same request from a hardware code other than the activated one decrypts to an empty
		// string.
		assertEquals("", send("/jclient", terminal, key, request("10", "7900", "HW9999999999", "", "")));
	}

	@Test
	public void terminalJobsOnSmart() throws Exception
	{
		String key = activate("/smart", "38000002");
		assertReply(send("/smart", "38000002", key, request("10", "7900", HW, "", "")), "11", "7900", "00");
	}

	@Test
	public void aCiphertextThatStartsWith38IsNotTakenForTheTerminalID() throws Exception
	{
		String key = activate("/jclient", "38000003");
		String balance = request("10", "7900", HW, "", "");
		// about one message in 256 is encrypted to a text that starts with 38
		for(int trace = 0; !Encryption.performEncrypt(balance, key).startsWith("38"); trace++)
			balance = balance.substring(0, 2) + ISOUtil.zeropad(trace, 4) + balance.substring(6);
		assertReply(send("/jclient", "38000003", key, balance), "11", "7900", "00");
	}

	@Test
	public void formPostsAreRead() throws Exception
	{
		String[] paths = { "/jclient", "/smart" };
		for(int i = 0; i < paths.length; i++)
		{
			// Terminal IDs 38000010 and 38000011, one per path, are each activated by a form POST
			// under the default key.
			String msg = "3800001" + i + "|" + Encryption.performEncrypt(request("10", "9401", HW, "", "ACT005|"), DEFAULT_KEY);
			String reply = Servers.post(paths[i], "msg=" + URLEncoder.encode(msg, "UTF-8"));
			assertReply(Encryption.decryptor(reply.substring(0, reply.length() - 1), DEFAULT_KEY), "11", "9401", "00");
		}
	}
}
