/*
 * Checks that the SMS servlet forwards a short-code message to an SmsRouterStub only while
 * shortcode.maintenance is 1 and that an unreachable router gives status 502. Between requests it
 * rewrites server.properties and counts what the router has received.
 */
package com.garnolia.servlet;

import static org.junit.Assert.assertEquals;

import com.garnolia.Servers;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import router.SmsRouterStub;

public class HttpConnectorServletTest
{
	private static void writeServerProperties(File config, String maintenance, int routerPort) throws Exception
	{
		FileWriter out = new FileWriter(new File(config, "server.properties"));
		out.write("engine.maintenance=0\nshortcode.maintenance=" + maintenance + "\n"
			+ "shortcode.url.router=http://127.0.0.1:" + routerPort + "/router\nservlet.timer=5000\n");
		out.close();
	}

	@Test
	public void shortcodeMessagesReachTheRouterOnlyWhileShortcodeMaintenanceIsOne() throws Exception
	{
		int routerPort = Servers.freePort();
		SmsRouterStub router = new SmsRouterStub(routerPort);
		router.start();
		File config = new File("target/test-config");
		config.mkdirs();
		// Points the config directory at target/test-config, where writeServerProperties writes,
		// before the servers start.
		System.setProperty("jboss.server.config.dir", config.getPath());
		Servers.start(false);

		writeServerProperties(config, "1", routerPort);
		Servers.get("/sms?smsc=push1&msisdn=0812000001&sms=TOP%2010000%2008123456789");
		assertEquals(1, router.received.size());
		// The message "TOP 10000 08123456789" from 0812000001 reaches the router lowercased, with
		// the msisdn in front.
		assertEquals("0812000001 top 10000 08123456789", router.received.get(0));

		writeServerProperties(config, "0", routerPort);
		Servers.get("/sms?smsc=push1&msisdn=0812000001&sms=top%2010000%2008123456789");
		// Still 1, because with maintenance 0 nothing more is forwarded.
		assertEquals(1, router.received.size());

		// a router that is not reached is told to the SMS centre
		writeServerProperties(config, "1", Servers.freePort());
		// The new router port is free, so nothing answers there, and the SMS request must get HTTP
		// 502.
		assertEquals(502, Servers.status("/sms?smsc=push1&msisdn=0812000001&sms=top%2010000%2008123456789"));
	}
}
