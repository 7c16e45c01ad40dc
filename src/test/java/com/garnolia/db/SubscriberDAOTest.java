/*
 * Tests the three DAOs straight against the H2 databases, with no servers started. The data
 * directory is emptied once for the class, not per test, so the tests share rows and each uses its
 * own terminal IDs and MAC addresses to stay independent of order. Operator changes go over a
 * separate JDBC connection, checking that the DAOs read rows as they now stand.
 */
package com.garnolia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garnolia.Servers;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

public class SubscriberDAOTest
{
	@BeforeClass
	public static void freshDatabases()
	{
		Servers.freshDatabases();
	}

	@Test
	public void subscribersAreFoundByTerminalID()
	{
		SubscriberDAO dao = new SubscriberDAO();
		dao.persist(new Subscriber("00-1A-2B-3C-4D-70", "key1", null, "DB000001"));
		dao.persist(new SmartSubscriber("00-1A-2B-3C-4D-71", "key2", null, "DB000002"));

		assertEquals("00-1A-2B-3C-4D-70", dao.findByTerminalID("DB000001").getMACAddr());
		assertEquals("key2", dao.sFindByTerminalID("DB000002").getEncryptionKey());
		// A terminal ID of the other subscriber kind is not found, so the two kinds are looked up
		// apart.
		assertNull(dao.findByTerminalID("DB000002"));
		assertNull(dao.sFindByTerminalID("DB000001"));
	}

	@Test
	public void appVersionsAreFoundByName() throws Exception
	{
		// This class never inserts the izone row, and the trailing space in the name still finds
		// it.
		assertEquals("5.0.3", new SubscriberDAO().findByAppName("izone ").getVersion());
		assertNull(new SubscriberDAO().findByAppName("other"));
		// Changed outside Hibernate, so the next lookup only sees 5.0.4 if it reads the table
		// again rather than a held object.
		Servers.operator("connector", "update APP_VERSION set VERSION = ? where APP_NAME = ?", "5.0.4", "izone");
		assertEquals("5.0.4", new SubscriberDAO().findByAppName("izone").getVersion());
	}

	@Test
	public void ismartDAOFindsTheSmartSubscriberAsItIsNow() throws Exception
	{
		new SubscriberDAO().persist(new SmartSubscriber("00-1A-2B-3C-4D-73", "key4", null, "DB000004"));
		assertEquals("key4", new SubscriberIsmartDAO().sFindByTerminalID("DB000004").getEncryptionKey());
		Servers.operator("connector", "update SMART_SUBSCRIBER set ENCRYPTIONKEY = ? where TERMINALID = ?", "key5", "DB000004");
		assertEquals("key5", new SubscriberIsmartDAO().sFindByTerminalID("DB000004").getEncryptionKey());
	}

	@Test
	public void ismartSubscriberIsFoundByMsisdnAndUpdated() throws Exception
	{
		Servers.operator("ismart", "insert into SUBSCRIBER_ISMART(MSISDN, ACTIVATIONKEY, SUBSCRIBERSTATUS) values (?, 'ACT010', 1)",
			"081234500010");

		SubscriberIsmartDAO dao = new SubscriberIsmartDAO();
		SubscriberIsmart sismart = dao.findByTerminalID("081234500010");
		assertEquals("ACT010", sismart.getActivationKey());
		sismart.setSubscriberStatus(259);
		dao.update(sismart);
		// subscriberStatus is protected, readable here because the test shares the package.
		assertEquals(new Integer(259), dao.findByTerminalID("081234500010").subscriberStatus);
		assertNull(dao.findByTerminalID("081234500011"));
	}

	@Test
	public void deleteSubscriberRemovesTheSmartSubscriber()
	{
		SubscriberDAO dao = new SubscriberDAO();
		dao.persist(new SmartSubscriber("00-1A-2B-3C-4D-72", "key3", null, "DB000003"));
		dao.DeleteSubscriber("DB000003");
		assertNull(dao.sFindByTerminalID("DB000003"));
	}

	@Test
	public void ismartAndIzoneDeleteSubscriberRemoveTheSubscriber()
	{
		new SubscriberIsmartDAO().persist(new Subscriber("00-1A-2B-3C-4D-74", "key7", null, "DB000007"));
		new SubscriberIzoneDAO().persist(new Subscriber("00-1A-2B-3C-4D-75", "key8", null, "DB000008"));
		new SubscriberIsmartDAO().DeleteSubscriber("DB000007");
		new SubscriberIzoneDAO().DeleteSubscriber("DB000008");
		assertEquals(0, count(HibernateSessionIsmart.getSession(), "DB000007"));
		// Each session is closed after its count so no thread-bound session outlives this test.
		HibernateSessionIsmart.closeSession();
		assertEquals(0, count(HibernateSessionIzone.getSession(), "DB000008"));
		HibernateSessionIzone.closeSession();
	}

	private static int count(Session session, String terminalID)
	{
		// Counts Subscriber rows with the ID in whichever database the given session belongs to.
		return session.createQuery("From Subscriber where terminalID = :terminalID").setParameter("terminalID", terminalID).list().size();
	}
}
