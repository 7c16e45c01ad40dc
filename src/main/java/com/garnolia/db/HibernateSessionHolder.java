/*
 * Each thread gets its own session, opened lazily on first getSession and kept until closeSession;
 * beginTransaction starts at most one transaction on it, which commitTransaction or
 * rollbackTransaction ends, so callers run begin, then commit or rollback, then close.
 */
package com.garnolia.db;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * Thread-local session and transaction on the database of one Hibernate configuration; each
 * HibernateSession class holds one.
 */
class HibernateSessionHolder {

	private final SessionFactory sessionFactory;
	private final ThreadLocal threadSession = new ThreadLocal();
	private final ThreadLocal threadTransaction = new ThreadLocal();

	HibernateSessionHolder(String configuration) {
		sessionFactory = new Configuration().configure(configuration).buildSessionFactory();
	}

	Session getSession() {
		Session session = (Session) threadSession.get();
		if (session == null) {
			session = sessionFactory.openSession();
			threadSession.set(session);
		}
		return session;
	}

	void closeSession() {
		Session session = (Session) threadSession.get();
		// Cleared before closing so the next getSession opens a new session even if close throws.
		threadSession.set(null);
		if (session != null && session.isOpen())
			session.close();
	}

	void beginTransaction() {
		if (threadTransaction.get() == null)
			threadTransaction.set(getSession().beginTransaction());
	}

	void commitTransaction() {
		Transaction tx = (Transaction) threadTransaction.get();
		// Cleared first, so after a commit that throws, rollbackTransaction finds nothing and does
		// nothing.
		threadTransaction.set(null);
		if (tx != null && tx.isActive())
			tx.commit();
	}

	void rollbackTransaction() {
		Transaction tx = (Transaction) threadTransaction.get();
		threadTransaction.set(null);
		if (tx != null && tx.isActive())
			tx.rollback();
	}
}
