/*
 * Static helpers for SHA-1 hashing and AES encryption, sharing algorithm objects created once in
 * the static initializer; if the platform lacks an algorithm, loading the class fails with a
 * RuntimeException.
 */
package com.elnerio.android.lib.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	private static Cipher cipher;
	private static Cipher decipher;
	private static MessageDigest digest;
	private static KeyGenerator keyGenerator;

	static {
		try {
			keyGenerator = KeyGenerator.getInstance("AES");
			keyGenerator.init(128);
			
			digest = MessageDigest.getInstance("SHA-1");
			
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			decipher = Cipher.getInstance("AES/ECB/NoPadding");
			
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Hash the given string using SHA1 algorithem.
	 * @param value
	 * @return Hashed value.
	 */
	public static String hashToBase64(String value) {
		String ret = null;
		// Null or empty input skips hashing and returns null.
		if(value != null && value.length() != 0) {
			byte[] bs;
			try {
				bs = value.getBytes("UTF-8");
				// Any non-empty input gives a 20-byte digest, which Base64 without line breaks
				// turns into 28 characters.
				byte[] hashValue = digest.digest(bs);
				ret = Base64.encodeToString(hashValue, Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return ret;
	}
	
	/**
	 * Encrypts the zero-padded UTF-8 bytes with AES using a Base64 encoded key.
	 */
	public static String encrypt(String origin, String key) throws ZooZException{
		
		try {
			byte[] originBuffer = origin.getBytes("UTF-8");
			
			// Always adds 1 to 16 zero bytes: 5 bytes pad to 16, and exactly 16 bytes pad to 32,
			// since a remainder of 0 still adds a full block.
			int remainder = originBuffer.length % 16;
			int zeroesLength = 16 - remainder;
			
			byte[] bytesToEncode = new byte[originBuffer.length + zeroesLength];
			
			Arrays.fill(bytesToEncode, (byte) 0x0);
			System.arraycopy(originBuffer, 0, bytesToEncode, 0, originBuffer.length);
			
			// The decoded key must be 16, 24 or 32 bytes for AES; other lengths fail in
			// cipher.init and are rethrown below with the provider's message.
			byte[] raw = Base64.decode(key, Base64.NO_WRAP);
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(bytesToEncode);
			
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e){
			throw new ZooZException(e.getMessage());
		}
	}
}
