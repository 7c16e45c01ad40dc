/*
 * Mutable bean for one subscriber record, which SubscriberIzoneDAO finds by terminalID and updates
 * through HibernateSessionIzone. It bundles identifiers and keys, personal details, account
 * amounts, group and status, a parent subscriber ID, a generation count and points counters. Each
 * field has a plain getter and setter that does no checking.
 */
package com.garnolia.db;

public class SubscriberIzone {
	
	/**
	 * This is a primitive long, so an unset ID reads as 0 rather than null, unlike the boxed
	 * fields below.
	 */
	protected long subscriberID;
	protected String terminalID;
	/**
	 * SubscriberIzoneDAO.findByTerminalID matches only terminalID, never this field.
	 */
	protected String terminalID2;
	protected String activationKey;
	protected String encryptionKey;
	
	protected String firstName;
	protected String lastName;
	protected String company;
	/**
	 * Kept as a String, like the two timestamps below; this class parses or checks no format.
	 */
	protected String birthDate;
	protected String address;
	protected String city;
	protected String province;
	
	/**
	 * Amounts are boxed Doubles, so each can be null and is subject to binary floating-point
	 * rounding, for example 0.1 + 0.2 gives 0.30000000000000004.
	 */
	protected Double transactionLimit;
	protected Double currentBalance;
	protected Double currentDeposit;
	protected String accountCurrency;
	protected String registrationTimeStamp;
	protected String activationTimeStamp;
	/**
	 * Boxed Integers with no range enforced here, so null or any int value is accepted.
	 */
	protected Integer subscriberGroup;
	protected Integer subscriberStatus;
	
	/**
	 * This is a primitive long like subscriberID, so an unset value reads as 0, not null.
	 */
	protected long parentSubscriberID;
	protected Integer generation;
	protected Integer points;
	/**
	 * The underscore carries into the accessor names getPoints_accumulated and
	 * setPoints_accumulated.
	 */
	protected Integer points_accumulated;
	
	public long getSubscriberID() {
		return subscriberID;
	}

	public void setSubscriberID(long subscriberID) {
		this.subscriberID = subscriberID;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public void setTerminalID(String terminalID) {
		this.terminalID = terminalID;
	}

	public String getTerminalID2() {
		return terminalID2;
	}

	public void setTerminalID2(String terminalID2) {
		this.terminalID2 = terminalID2;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public Double getTransactionLimit() {
		return transactionLimit;
	}

	public void setTransactionLimit(Double transactionLimit) {
		this.transactionLimit = transactionLimit;
	}

	public Double getCurrentBalance() {
		return currentBalance;
	}

	public void setCurrentBalance(Double currentBalance) {
		this.currentBalance = currentBalance;
	}

	public Double getCurrentDeposit() {
		return currentDeposit;
	}

	public void setCurrentDeposit(Double currentDeposit) {
		this.currentDeposit = currentDeposit;
	}

	public String getAccountCurrency() {
		return accountCurrency;
	}

	public void setAccountCurrency(String accountCurrency) {
		this.accountCurrency = accountCurrency;
	}

	public String getRegistrationTimeStamp() {
		return registrationTimeStamp;
	}

	public void setRegistrationTimeStamp(String registrationTimeStamp) {
		this.registrationTimeStamp = registrationTimeStamp;
	}

	public String getActivationTimeStamp() {
		return activationTimeStamp;
	}

	public void setActivationTimeStamp(String activationTimeStamp) {
		this.activationTimeStamp = activationTimeStamp;
	}

	public Integer getSubscriberGroup() {
		return subscriberGroup;
	}

	public void setSubscriberGroup(Integer subscriberGroup) {
		this.subscriberGroup = subscriberGroup;
	}

	public Integer getSubscriberStatus() {
		return subscriberStatus;
	}

	public void setSubscriberStatus(Integer subscriberStatus) {
		this.subscriberStatus = subscriberStatus;
	}

	public long getParentSubscriberID() {
		return parentSubscriberID;
	}

	public void setParentSubscriberID(long parentSubscriberID) {
		this.parentSubscriberID = parentSubscriberID;
	}

	public Integer getGeneration() {
		return generation;
	}

	public void setGeneration(Integer generation) {
		this.generation = generation;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public Integer getPoints_accumulated() {
		return points_accumulated;
	}

	public void setPoints_accumulated(Integer points_accumulated) {
		this.points_accumulated = points_accumulated;
	}

	/**
	 * This is the only constructor, so instances start empty and are filled through the setters.
	 */
	public SubscriberIzone(){};
	

}
