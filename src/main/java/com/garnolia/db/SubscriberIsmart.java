package com.garnolia.db;

/**
 * iSmart subscriber found by msisdn through HibernateSessionIsmart in SubscriberIsmartDAO.
 * The rows are added by an operator; the program only updates their status.
 */
public class SubscriberIsmart {
	
	protected Integer subscriberID;
	protected String msisdn;
	protected String activationKey;
	protected Integer subscriberStatus;
	
	public String getMsisdn() {
		return msisdn;
	}
	public String getActivationKey() {
		return activationKey;
	}
	public void setSubscriberStatus(Integer subscriberStatus) {
		this.subscriberStatus = subscriberStatus;
	}
}
