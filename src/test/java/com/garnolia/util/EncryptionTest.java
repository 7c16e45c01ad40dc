/*
 * Checks that performEncrypt gives uppercase hex that decrypts under the same key in either letter
 * case. It also checks that decryptor returns an empty string for another key or for text that is
 * not hex.
 */
package com.garnolia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncryptionTest
{
	@Test
	public void textReadsBackUnderItsKeyOnly()
	{
		String hex = Encryption.performEncrypt("1000017900HW0000000001", "0123456789abcdef0123456789abcdef");
		assertEquals(hex.toUpperCase(), hex);
		assertEquals("1000017900HW0000000001", Encryption.decryptor(hex.toLowerCase(), "0123456789abcdef0123456789abcdef"));
		assertEquals("", Encryption.decryptor(hex, "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER"));
		assertEquals("", Encryption.decryptor("not hex", "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER"));
	}
}
