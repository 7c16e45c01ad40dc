/*
 * Starts the servers with start(false) and registers an Izone terminal straight through
 * SubscriberDAO with a fixed 32-digit hex key instead of activating it. It then expects a balance
 * inquiry under that key to come back with code 92.
 */
package com.garnolia.handler;

import static com.garnolia.Servers.code;
import static com.garnolia.Servers.terminalCall;
import static org.junit.Assert.assertEquals;

import com.garnolia.Servers;
import com.garnolia.db.Subscriber;
import com.garnolia.db.SubscriberDAO;

import org.junit.Test;

public class IzoneGatewayDownTest
{
	@Test
	public void gatewayDownGives92() throws Exception
	{
		Servers.start(false);
		String key = "00112233445566778899aabbccddeeff";
		new SubscriberDAO().persist(new Subscriber("00-1A-2B-3C-4D-5E", key, null, "IZ000002"));
		assertEquals(92, code(terminalCall("Izone.balanceInquiry", "IZ000002", "00-1A-2B-3C-4D-5E", key,
			"PIN", "123456", "FirstName", "agent1")));
	}
}
