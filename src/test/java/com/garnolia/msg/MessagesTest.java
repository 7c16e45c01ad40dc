/*
 * Tests each terminal message class on its own. A class is built from a raw request string, and
 * the test checks the parameters it parses. Its composeResponse output is then checked against an
 * answer map for success and for a decline with code 51. Every reply shares a 45-character header,
 * which assertHeader checks by offset before returning the body that follows it.
 */
package com.garnolia.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnolia.util.ResponseMapper;

import java.util.HashMap;
import java.util.Hashtable;

import org.jpos.iso.ISOUtil;
import org.junit.Test;

public class MessagesTest
{
	private static String request(String type, String procCode, String amount, String fields) throws Exception
	{
		// Builds the 45-character header, then the fields: type 0-2, "0042" 2-6, processing code
		// 6-10, hardware code 10-22, a 0 at 22, PIN 23-29, IDR 29-32, amount padded to 12 at 32-44
		// and '|' at 44. For example, request("10", "7900", "", "") gives
		// "1000427900HW00000000010123456IDR" followed by twelve padding characters and '|'.
		return type + "0042" + procCode + "HW0000000001" + "0" + "123456" + "IDR" + ISOUtil.strpad(amount, 12) + "|" + fields;
	}

	private static HashMap answer(String responseCode, String... fields)
	{
		HashMap retval = new HashMap();
		retval.put("ResponseCode", responseCode);
		for(int i = 0; i < fields.length; i += 2)
			retval.put(fields[i], fields[i + 1]);
		return retval;
	}

	/** Checks the reply's header and returns what follows it. */
	private static String assertHeader(String reply, String type, String procCode, String responseCode)
	{
		assertEquals(reply, type, reply.substring(0, 2));
		assertEquals(reply, "0042", reply.substring(2, 6));
		assertEquals(reply, procCode, reply.substring(6, 10));
		// In replies, the response code sits at 23-25, the first two places of the request's PIN
		// field.
		assertEquals(reply, responseCode, reply.substring(23, 25));
		// IDR at 29-32 and the '|' at 44 close the header, so the body starts at 45.
		assertEquals(reply, "IDR|", reply.substring(29, 32) + reply.charAt(44));
		return reply.substring(45);
	}

	private static void assertDeclined(String reply, String type, String procCode)
	{
		assertTrue(reply, assertHeader(reply, type, procCode, "51").contains(ResponseMapper.getErrorMessage(51)));
	}

	@Test
	public void activation() throws Exception
	{
		ActivationMsg msg = new ActivationMsg(request("10", "9401", "", "ACT001|"));
		assertEquals("HW0000000001", msg.getHwCode());
		Hashtable struct = msg.getParameters();
		assertEquals("HW0000000001", struct.get("MACAddress"));
		assertEquals("ACT001", struct.get("ActivationKey"));
		assertEquals("940100", struct.get("ProcessingCode"));
		// An EncryptionKey of "00112233AABBCCDD " comes back lowercased and trimmed as the reply
		// body.
		assertEquals("00112233aabbccdd|", assertHeader(msg.composeResponse(answer("00", "EncryptionKey", "00112233AABBCCDD ")), "11", "9401", "00"));
		// A failure reply carries the message for its code where the key would be.
		assertEquals(ResponseMapper.getErrorMessage(33) + "|", assertHeader(msg.composeResponse(answer("33")), "11", "9401", "33"));
	}

	@Test
	public void balance() throws Exception
	{
		BalanceMsg msg = new BalanceMsg(request("10", "7900", "", ""));
		assertEquals("123456", msg.getParameters().get("PIN"));
		assertEquals("790000", msg.getParameters().get("ProcessingCode"));
		String reply = msg.composeResponse(answer("00", "Balance", "150000.0"));
		assertHeader(reply, "11", "7900", "00");
		// The amount field at 32-44 holds the balance; "150000.0" shows as 150000 with no
		// decimals.
		assertEquals("150000", reply.substring(32, 44).trim());
		assertDeclined(msg.composeResponse(answer("51")), "11", "7900");
	}

	@Test
	public void payment() throws Exception
	{
		PaymentMsg msg = new PaymentMsg(request("20", "7300", "25000", "PPLN|123456789012|"));
		Hashtable struct = msg.getParameters();
		// Payee 123456789012 is parsed with a leading 0 added, while the reply below shows it as
		// sent, padded to 16.
		assertEquals("0123456789012", struct.get("Payee"));
		assertEquals("PPLN", struct.get("ProductCode"));
		assertEquals("25000", struct.get("Amount"));
		// Both Amount and BillAmount come from the header amount 25000.
		assertEquals("25000", struct.get("BillAmount"));
		String reply = msg.composeResponse(answer("00", "ReferenceNo", "100000000001"));
		assertTrue(reply, assertHeader(reply, "21", "7300", "00").startsWith("PPLN|123456789012    |"));
		// ReferenceNo fills the 12 places at 10-22 that held the hardware code in the request.
		assertEquals("100000000001", reply.substring(10, 22));
		assertDeclined(msg.composeResponse(answer("51")), "21", "7300");
	}

	@Test
	public void deposit() throws Exception
	{
		DepositMsg msg = new DepositMsg(request("10", "7400", "5000", "380000099|"));
		assertEquals("380000099", msg.getParameters().get("CustomerID"));
		assertEquals("5000", msg.getParameters().get("Amount"));
		assertEquals("740000", msg.getParameters().get("ProcessingCode"));
		String reply = msg.composeResponse(answer("00"));
		// The customer ID is padded to 16 characters before its '|'.
		assertTrue(reply, assertHeader(reply, "11", "7400", "00").startsWith("380000099       |"));
		assertEquals("5000", reply.substring(32, 44).trim());
		assertDeclined(msg.composeResponse(answer("51")), "11", "7400");
	}

	@Test
	public void pinChange() throws Exception
	{
		ChgPINMsg msg = new ChgPINMsg(request("10", "9402", "", "654321|"));
		assertEquals("123456", msg.getParameters().get("PIN"));
		assertEquals("654321", msg.getParameters().get("NewPIN"));
		assertEquals("940200", msg.getParameters().get("ProcessingCode"));
		assertTrue(assertHeader(msg.composeResponse(answer("00")), "11", "9402", "00").endsWith(ResponseMapper.getErrorMessage(0) + "|"));
		assertDeclined(msg.composeResponse(answer("51")), "11", "9402");
	}

	@Test
	public void inquiry() throws Exception
	{
		InquiryMsg msg = new InquiryMsg(request("10", "7300", "", "PLN|123456789012|"));
		String reply = msg.composeResponse(answer("00", "ResponseData", "BILL PLN|Payee:123456789012|PLN Ref:FE0B681F1388471782E0|", "Amount", "52496.0"));
		assertTrue(reply, assertHeader(reply, "11", "7300", "00").endsWith("|\nPayee:123456789012|"));
		// The 12 characters after "Ref:" in ResponseData land at 10-22, and the Amount 52496.0
		// shows at 32-44 as 52496.
		assertEquals("FE0B681F1388", reply.substring(10, 22));
		assertEquals("52496", reply.substring(32, 44).trim());
		assertDeclined(msg.composeResponse(answer("51")), "11", "7300");
	}

	@Test
	public void topup() throws Exception
	{
		TopupMsg msg = new TopupMsg(request("20", "7000", "10000", "TUX|08123456789|"));
		// Product TUX is parsed as voucher type X.
		assertEquals("X", msg.getParameters().get("VoucherType"));
		assertEquals("08123456789", msg.getParameters().get("Destination"));
		String reply = msg.composeResponse(answer("00", "VoucherSN", "100000000002"));
		assertTrue(reply, assertHeader(reply, "21", "7000", "00").contains("|100000000002    |"));
		assertDeclined(msg.composeResponse(answer("51")), "21", "7000");
	}
}
