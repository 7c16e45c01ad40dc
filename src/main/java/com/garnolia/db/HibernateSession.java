package com.garnolia.db;

import org.hibernate.Session;

/**
 * Thread-local Hibernate session and transaction on the connector's own database (Subscriber, SmartSubscriber, AppVersion),
 * configured by hibernate.cfg.xml.
 */
public class HibernateSession {

	private static final HibernateSessionHolder holder = new HibernateSessionHolder("hibernate.cfg.xml");

	public static Session getSession() {
		return holder.getSession();
	}

	public static void beginTransaction() {
		holder.beginTransaction();
	}

	public static void commitTransaction() {
		holder.commitTransaction();
	}

	public static void rollbackTransaction() {
		holder.rollbackTransaction();
	}

	public static void closeSession() {
		holder.closeSession();
	}
}
