/*
 * Reads and writes subscriber records and app versions through the HibernateSession helper. The
 * write methods share one pattern: begin a transaction, act, commit, and on a HibernateException
 * roll back and rethrow it wrapped in InfrastructureException. Every method closes the session in
 * a finally block, so it runs on success and failure alike. Lookups run HQL with a named parameter
 * and take at most one row through uniqueResult.
 */
package com.garnolia.db;

import com.garnolia.util.InfrastructureException;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class SubscriberDAO {

	/**
	 * Inserts a new Subscriber in its own transaction; on failure the stack trace is printed
	 * before the rollback.
	 */
	public void persist(Subscriber service) {
		try{
			HibernateSession.beginTransaction();
			HibernateSession.getSession().save(service);
			HibernateSession.commitTransaction();
		}catch(HibernateException he){
			he.printStackTrace();
			HibernateSession.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSession.closeSession();
		}
	}
	/**
	 * Same flow for SmartSubscriber, but without printing the stack trace.
	 */
	public void persist(SmartSubscriber service) {
		try{
			HibernateSession.beginTransaction();
			HibernateSession.getSession().save(service);
			HibernateSession.commitTransaction();
		}catch(HibernateException he){
			HibernateSession.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSession.closeSession();
		}
	}

	/**
	 * Writes the given Subscriber's state back to the database in one transaction.
	 */
	public void update(Subscriber service) {
		try{
			HibernateSession.beginTransaction();
			HibernateSession.getSession().update(service);
			HibernateSession.commitTransaction();
			HibernateSession.closeSession();
		}catch(HibernateException he){
			HibernateSession.rollbackTransaction();
			throw new InfrastructureException(he);
		}finally {
			HibernateSession.closeSession();
		}	
	}
	
	/**
	 * Returns the Subscriber whose terminalID equals the argument, or null if none matches;
	 * uniqueResult throws if several rows match, which surfaces as InfrastructureException. No
	 * transaction is opened for this read.
	 */
	public Subscriber findByTerminalID(String terminalID) {
		Subscriber subs = null;
		try {
			Session session = HibernateSession.getSession();
			Query query = session.createQuery("From Subscriber where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			subs = (Subscriber)query.uniqueResult();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSession.closeSession();
		}
		return subs;
	}
	
	/**
	 * Matches app_name against the trimmed argument, so " demo " finds "demo". There is no catch
	 * here, so a HibernateException escapes unwrapped, and a null appname throws
	 * NullPointerException at trim.
	 */
	public AppVersion findByAppName(String appname){
		AppVersion ver=null;
		try {
			Session session= HibernateSession.getSession();
			Query query=session.createQuery("From AppVersion where app_name=:appname");
			query.setString("appname", appname.trim());
			ver=(AppVersion)query.uniqueResult();
		} finally {
			HibernateSession.closeSession();
		}
		return ver;
	}
	
	/**
	 * SmartSubscriber counterpart of findByTerminalID, with the same null-on-miss and duplicate
	 * behaviour.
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
	/**
	 * Bulk HQL delete of every SmartSubscriber with this terminalID inside a transaction; zero
	 * matches is not an error. executeUpdate goes straight to the database, so SmartSubscriber
	 * objects already loaded in memory are not changed.
	 */
	public void DeleteSubscriber(String terminalID) {
		try {
			HibernateSession.beginTransaction();
			Session session = HibernateSession.getSession();
			Query query = session.createQuery("delete from SmartSubscriber where terminalID = :terminalID");
			query.setString("terminalID", terminalID);
			query.executeUpdate();
			HibernateSession.commitTransaction();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			HibernateSession.rollbackTransaction();
			throw new InfrastructureException(ex);
		} finally {
			HibernateSession.closeSession();
		}
	}

}
