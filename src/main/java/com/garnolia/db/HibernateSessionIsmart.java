package com.garnolia.db;

import org.hibernate.Session;

/**
 * Thread-local Hibernate session and transaction on the iSmart database (SubscriberIsmart),
 * configured by hibernate-ismart.cfg.xml.
 */
public class HibernateSessionIsmart {

	private static final HibernateSessionHolder holder = new HibernateSessionHolder("hibernate-ismart.cfg.xml");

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
