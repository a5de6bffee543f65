/*
 * Keeps five user fields in encrypted shared preferences named "storage". saveUser writes them,
 * and loadUser rebuilds a User from them with every other field set to a fixed default.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.norbevan.ppdukraineexam.MainActivity;

public class SecureStorage {
	private SharedPreferences storage;
	private final String EMAIL_KEY = "EMAIL_KEY";
	private final String PASSWORD_KEY = "PASSWORD_KEY";
	private final String DEVICE_ID_KEY = "DEVICE_ID_KEY";
	private final String PRO_STATUS_END_DATE_KEY = "PRO_STATUS_END_DATE_KEY";
	private final String IS_SOCIAL_KEY = "IS_SOCIAL_KEY";

	public SecureStorage(MainActivity activity) {
		try {
			// If creating the master key or the preferences fails, storage stays null, and later
			// loadUser or saveUser calls throw NullPointerException.
			String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
			// AES256_SIV encrypts preference names deterministically, so the same key name finds
			// the same stored entry on every lookup; values use AES256_GCM.
			storage = EncryptedSharedPreferences
					.create(
							"storage",
							masterKeyAlias,
							activity,
							EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
							EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
					);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public User loadUser() {
		String email = storage.getString(EMAIL_KEY, null);
		String password = storage.getString(PASSWORD_KEY, null);
		String deviceId = storage.getString(DEVICE_ID_KEY, null);
		// Missing entries give null strings, 0 for the end date and false for the social flag.
		long proStatusEndDate = storage.getLong(PRO_STATUS_END_DATE_KEY, 0);
		boolean isSocial = storage.getBoolean(IS_SOCIAL_KEY, false);
		return new User(email, password, deviceId, proStatusEndDate, isSocial, 0, null, 0, 0, null, 0, false, null, InsuranceEnum.NO, null, false, 0);
	}

	public void saveUser(User user) {
		SharedPreferences.Editor editor = storage.edit();
		editor.putString(EMAIL_KEY, user.getEmail());
		editor.putString(PASSWORD_KEY, user.getPassword());
		editor.putString(DEVICE_ID_KEY, user.getDeviceId());
		editor.putLong(PRO_STATUS_END_DATE_KEY, user.getProStatusEndDate());
		editor.putBoolean(IS_SOCIAL_KEY, user.isFromSocial());
		// apply updates the in-memory values at once and writes to disk in the background without
		// reporting failures.
		editor.apply();
	}
}
