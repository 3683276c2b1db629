package com.ObleVel.biyontterpro.Util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from the given string alone, so every copy of the app that knows the string
 * reads what another wrote. The cipher text is Base64 without line breaks: it travels in tweets.
 */
public class encryption {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private static SecretKeySpec makeKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public static String encrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
		return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
