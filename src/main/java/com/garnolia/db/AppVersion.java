package com.garnolia.db;

/**
 * Newest client version of one application, read by name through SubscriberDAO.findByAppName.
 * The rows are added by an operator; the program never writes them.
 */
public class AppVersion {
	
	protected String app_name;
	protected String version;
	
	public String getVersion() {
		return version;
	}
}
