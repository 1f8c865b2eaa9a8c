/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and IV
 * supplied by the caller; each call builds its own Cipher, so the two static methods share no
 * state and can be called in any order.
 */
package com.lordavio.utility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrptDecrypt
{

	/**
	 * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws. Output is padded up
	 * to the next multiple of 16, so 20 bytes of cleartext give 32 bytes, and exactly 16 bytes
	 * also give 32 because a whole block of padding is added.
	 */
	public static byte[] encrypt(byte[] iv, byte[] key, byte[] cleartext) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{

		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);

		byte[] finalOut = cipher.doFinal(cleartext);
		return finalOut;
	}

	/**
	 * Reverses encrypt only with the same key and IV. Data whose length is not a multiple of 16
	 * throws IllegalBlockSizeException, and a wrong key usually fails the padding check with
	 * BadPaddingException.
	 */
	public static byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);

		byte[] finalOut = cipher.doFinal(data);
		return finalOut;

	}

}
