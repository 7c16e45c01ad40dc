package com.garnolia.util;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * Encryption of the J2ME text protocol: Blowfish in CBC mode with a zero IV and PKCS7 padding,
 * keyed with the bytes of the key string.
 */
public class Encryption {

	/**
	 * Returns the text encrypted under the key, as upper-case hex.
	 */
	public static String performEncrypt(String text, String key) {
		try {
			return new String(Hex.encode(process(true, text.getBytes(), key))).toUpperCase();
		} catch (InvalidCipherTextException e) {
			// encryption pads the text itself, so it never meets a bad block
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the hex text (either case) decrypted under the key, or an empty string when it
	 * does not decrypt under that key.
	 */
	public static String decryptor(String hex, String key) {
		try {
			return new String(process(false, Hex.decode(hex), key));
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] process(boolean encrypt, byte[] input, String key) throws InvalidCipherTextException {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
		cipher.init(encrypt, new KeyParameter(key.getBytes()));
		byte[] output = new byte[cipher.getOutputSize(input.length)];
		int length = cipher.processBytes(input, 0, input.length, output, 0);
		length += cipher.doFinal(output, length);
		byte[] result = new byte[length];
		System.arraycopy(output, 0, result, 0, length);
		return result;
	}
}
