package com.lordavio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Preferences whose values are stored AES-encrypted with secureKey (16 bytes), each with its own
 * iv; with encryptKeys the names are stored as SHA-256 hashes. A missing value reads as "".
 */
public class SecurePreferences {
	SharedPreferences preferences;
	byte[] key;
	boolean encryptKeys;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		key = secureKey.getBytes(StandardCharsets.UTF_8);
		this.encryptKeys = encryptKeys;
	}

	public void put(String name, String value) {
		if (value == null) {
			removeValue(name);
			return;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] data = AESEncrptDecrypt.encrypt(iv, key, value.getBytes(StandardCharsets.UTF_8));
			preferences.edit().putString(toKey(name), Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
					+ Base64.encodeToString(data, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getString(String name) {
		String stored = preferences.getString(toKey(name), null);
		if (stored == null) {
			return "";
		}
		try {
			String[] parts = stored.split(":");
			byte[] data = AESEncrptDecrypt.decrypt(Base64.decode(parts[0], Base64.NO_WRAP), key,
					Base64.decode(parts[1], Base64.NO_WRAP));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void removeValue(String name) {
		preferences.edit().remove(toKey(name)).commit();
	}

	String toKey(String name) {
		if (!encryptKeys) {
			return name;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(name.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
