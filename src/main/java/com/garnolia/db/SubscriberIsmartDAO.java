/*
 * Follows SubscriberDAO's begin-act-commit and close-in-finally pattern, but most methods go
 * through HibernateSessionIsmart. It saves Subscriber objects, updates and looks up
 * SubscriberIsmart records, deletes Subscriber rows and reads SmartSubscriber records. A
 * HibernateException is rolled back where a transaction is open and is rethrown as
 * InfrastructureException.
 */
package com.garnolia.db;

import com.garnolia.util.InfrastructureException;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class SubscriberIsmartDAO {
	public SubscriberIsmartDAO(){}
	public void persist(Subscriber service) {
		try{
			HibernateSessionIsmart.beginTransaction();
			HibernateSessionIsmart.getSession().save(service);
			HibernateSessionIsmart.commitTransaction();
		}catch(HibernateException he){
			he.printStackTrace();
			HibernateSessionIsmart.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSessionIsmart.closeSession();
		}
	}
	
	public void update(SubscriberIsmart sismart) {
		try{
			HibernateSessionIsmart.beginTransaction();
			HibernateSessionIsmart.getSession().update(sismart);
			HibernateSessionIsmart.commitTransaction();
			HibernateSessionIsmart.closeSession();
		}catch(HibernateException he){
			HibernateSessionIsmart.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSessionIsmart.closeSession();
		}	
	}
	
	/**
	 * Compares the argument with the msisdn property, not terminalID; for example, resetTest's
	 * "58000004" is matched against msisdn. Returns null when nothing matches.
	 */
	public SubscriberIsmart findByTerminalID(String terminalID) {
		SubscriberIsmart subs = null;
		try {
			Session session = HibernateSessionIsmart.getSession();
			Query query = session.createQuery("From SubscriberIsmart where msisdn = :terminalID");
			query.setString("terminalID", terminalID);
			subs = (SubscriberIsmart)query.uniqueResult();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSessionIsmart.closeSession();
		}
		return subs;
	}
	
	/**
	 * Deletes Subscriber rows, not SubscriberIsmart ones, whose terminalID matches, running
	 * through the Ismart session inside a transaction.
	 */
	public SubscriberIzone DeleteSubscriber(String terminalID) {
		SubscriberIzone subs = null;
		try {
			HibernateSessionIsmart.beginTransaction();
			Session session = HibernateSessionIsmart.getSession();
			Query query = session.createQuery("delete from Subscriber where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			query.executeUpdate();
			HibernateSessionIsmart.commitTransaction();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			HibernateSessionIsmart.rollbackTransaction();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSessionIsmart.closeSession();
		}
		return subs;
	}
	
	/**
	 * Both the query and the close use HibernateSession rather than HibernateSessionIsmart.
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
