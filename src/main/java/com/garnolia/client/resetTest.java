/*
 * Runs one SubscriberIsmartDAO lookup by terminal ID and turns the result into a string.
 */
package com.garnolia.client;

import com.garnolia.db.SubscriberIsmartDAO;

public class resetTest {
	public static void main(String[] args) {
		SubscriberIsmartDAO subs = new SubscriberIsmartDAO();
		String x=subs.findByTerminalID("58000004").toString();
	}
}
