/*
 * Maps a response code to the text the composeResponse methods put in the answer; codes not
 * listed, such as 5 or a negative one, fall to the default.
 */
package com.garnolia.util;

/**
 * Texts of the ISO 8583 response codes that the connector and its gateway answer with.
 */
public class ResponseMapper {

	public static String getErrorMessage(int responseCode) {
		switch (responseCode) {
			// ActivationMsg replaces this text with the issued key.
			case 0:  return "Transaction approved";
			case 12: return "Invalid transaction";
			case 33: return "Terminal not registered";
			case 34: return "Suspect terminal";
			case 35: return "Not allowed, contact your operator";
			case 36: return "Unknown device";
			case 50: return "Application version not supported";
			case 51: return "Insufficient balance";
			case 61: return "Amount limit exceeded";
			case 91: return "Request could not be read";
			case 92: return "Gateway not reachable";
			default: return "Transaction failed";
		}
	}
}
