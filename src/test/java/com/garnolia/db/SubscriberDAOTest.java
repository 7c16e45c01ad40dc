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
		assertNull(dao.findByTerminalID("DB000002"));
		assertNull(dao.sFindByTerminalID("DB000001"));
	}

	@Test
	public void appVersionsAreFoundByName()
	{
		assertEquals("5.0.3", new SubscriberDAO().findByAppName("izone ").getVersion());
		assertNull(new SubscriberDAO().findByAppName("other"));
	}

	@Test
	public void ismartSubscriberIsFoundByMsisdnAndUpdated()
	{
		Session session = HibernateSessionIsmart.getSession();
		session.createNativeQuery("insert into SUBSCRIBER_ISMART(MSISDN, ACTIVATIONKEY, SUBSCRIBERSTATUS) values ('081234500010', 'ACT010', 1)")
			.executeUpdate();
		HibernateSessionIsmart.closeSession();

		SubscriberIsmartDAO dao = new SubscriberIsmartDAO();
		SubscriberIsmart sismart = dao.findByTerminalID("081234500010");
		assertEquals("ACT010", sismart.getActivationKey());
		sismart.setSubscriberStatus(259);
		dao.update(sismart);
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
}
