/*
 * Mirrors SubscriberIsmartDAO for SubscriberIzone records, using HibernateSessionIzone in every
 * method except the SmartSubscriber lookup. Writes run begin, act, commit; a HibernateException
 * rolls back and is rethrown as InfrastructureException. Each method closes its session in
 * finally.
 */
package com.garnolia.db;

import com.garnolia.util.InfrastructureException;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class SubscriberIzoneDAO {
	public SubscriberIzoneDAO(){}
	public void persist(Subscriber service) {
		try{
			HibernateSessionIzone.beginTransaction();
			HibernateSessionIzone.getSession().save(service);
			HibernateSessionIzone.commitTransaction();
		}catch(HibernateException he){
			he.printStackTrace();
			HibernateSessionIzone.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSessionIzone.closeSession();
		}
	}
	
	/**
	 * Writes a modified SubscriberIzone back to the database in one transaction.
	 */
	public void update(SubscriberIzone siDB) {
		try{
			HibernateSessionIzone.beginTransaction();
			HibernateSessionIzone.getSession().update(siDB);
			HibernateSessionIzone.commitTransaction();
			HibernateSessionIzone.closeSession();
		}catch(HibernateException he){
			HibernateSessionIzone.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSessionIzone.closeSession();
		}	
	}
	
	
	/**
	 * Queries by terminalID only, so a value held in terminalID2 is not found. Returns null on no
	 * match, and fails through uniqueResult if there are duplicates.
	 */
	public SubscriberIzone findByTerminalID(String terminalID) {
		SubscriberIzone subs = null;
		try {
			Session session = HibernateSessionIzone.getSession();
			Query query = session.createQuery("From SubscriberIzone where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			subs = (SubscriberIzone)query.uniqueResult();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSessionIzone.closeSession();
		}
		return subs;
	}
	
	/**
	 * Deletes Subscriber entities, not SubscriberIzone ones, whose terminalID matches, inside a
	 * transaction; zero matches is not an error.
	 */
	public SubscriberIzone DeleteSubscriber(String terminalID) {
		SubscriberIzone subs = null;
		try {
			HibernateSessionIzone.beginTransaction();
			Session session = HibernateSessionIzone.getSession();
			Query query = session.createQuery("delete from Subscriber where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			query.executeUpdate();
			HibernateSessionIzone.commitTransaction();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			HibernateSessionIzone.rollbackTransaction();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSessionIzone.closeSession();
		}
		return subs;
	}
	
	/**
	 * Reads SmartSubscriber through HibernateSession, the helper SubscriberDAO uses, rather than
	 * HibernateSessionIzone.
	 */
	public SmartSubscriber sFindByTerminalID(String terminalID) {
		SmartSubscriber subs = null;
		try {
			Session session = HibernateSession.getSession();
			Query query = session.createQuery("From SmartSubscriber where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			subs = (SmartSubscriber)query.uniqueResult();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSession.closeSession();
		}
		return subs;
	}

}
