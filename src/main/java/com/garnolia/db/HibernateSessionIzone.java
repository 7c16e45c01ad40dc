package com.garnolia.db;

import org.hibernate.Session;

/**
 * Thread-local Hibernate session and transaction on the iZone database (SubscriberIzone),
 * configured by hibernate-izone.cfg.xml.
 */
public class HibernateSessionIzone {

	private static final HibernateSessionHolder holder = new HibernateSessionHolder("hibernate-izone.cfg.xml");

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
