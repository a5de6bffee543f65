/*
 * Wraps an EncryptedSharedPreferences file with the given name, so key-value pairs are encrypted
 * at rest under a master key that is created in or fetched from the Android Keystore. The
 * constructor builds the store. The typed load methods read from it directly, and each save method
 * applies its own single-key edit.
 */
package com.norbevan.ppdukraineexam.storage.local;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.model.Storage;

public class SecureStorage implements Storage {

    /**
     * Stays null if both creation attempts in the constructor fail.
     */
    private SharedPreferences storage;

    public SecureStorage(String name) {
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            // Keys use deterministic AES256-SIV, so the same name always encrypts to the same
            // stored key and lookups work. Values use AES256-GCM.
            storage = EncryptedSharedPreferences.create(name,
                    masterKeyAlias,
                    MainActivity.getInstance(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Retry creating the storage once
                storage = EncryptedSharedPreferences.create(name,
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        MainActivity.getInstance(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    public SharedPreferences.Editor getEditor() {
        // Changes made through the returned editor take effect only after the caller calls apply
        // or commit on it.
        return storage.edit();
    }

    public int loadInt(String key, int defaultValue) {
        return storage.getInt(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        // apply makes the value visible in memory at once but writes it to disk asynchronously.
        storage.edit().putInt(key, value).apply();
    }

    public String loadString(String key, String defaultValue) {
        return storage.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        storage.edit().putString(key, value).apply();
    }

    public long loadLong(String key, long defaultValue) {
        return storage.getLong(key, defaultValue);
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        return storage.getBoolean(key, defaultValue);
    }
}
