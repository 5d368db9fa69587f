/*
 * Makes sure an AES key under a fixed alias exists in the Android Keystore and returns it on
 * request. The constructor opens the keystore and generates the key only when the alias is absent,
 * so one persistent key is shared by every instance, and getSecretKey reads it back. Below API 23,
 * or if setup fails, getSecretKey returns null.
 */
package app.runtime;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;

/**
 * This class involves platform specific code for storing and retrieving the secret key in the
 * Android Keystore
 */
public final class InstallIdKeyStore {

  private KeyStore keyStore;

  @TargetApi(Build.VERSION_CODES.M)
  InstallIdKeyStore() {
    // KeyGenParameterSpec requires API 23, so older devices leave keyStore null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }

    try {
      // Obtain a handle to the Android Keystore
      keyStore = KeyStore.getInstance("AndroidKeyStore");
      // The Android keystore must be loaded, with null parameters, before any lookup.
      keyStore.load(null);

      // Create a secret key if it doesn't already exist
      if (keyStore != null) {
        if (!keyStore.containsAlias("fl.install.id.sec.key")) {
          KeyGenerator keyGenerator =
              KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
          // The key allows encrypt and decrypt with AES/CBC/PKCS7; because randomized encryption
          // is not required, callers may pass their own IV.
          KeyGenParameterSpec spec =
              new KeyGenParameterSpec.Builder("fl.install.id.sec.key",
                  KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                  .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                  .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                  .setRandomizedEncryptionRequired(false)
                  .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                  .build();
          keyGenerator.init(spec);
          keyGenerator.generateKey();
        }
      }
    } catch (NoSuchAlgorithmException | NoSuchProviderException |
        InvalidAlgorithmParameterException |
        CertificateException | KeyStoreException | IOException | NullPointerException error) {
      // Errors are swallowed, so construction never throws these; getSecretKey then reports the
      // missing key as null.
      error.getMessage();
      Log.getStackTraceString(error);
    } catch (Exception error) {
      error.getMessage();
      Log.getStackTraceString(error);
    }
  }

  public final Key getSecretKey() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return null;
    }

    // Return null if the keystore hasn't been initialized
    if (keyStore == null) {
      return null;
    }

    try {
      // getKey returns null when the alias is missing.
      return keyStore.getKey("fl.install.id.sec.key", null);
    } catch (KeyStoreException | UnrecoverableKeyException | NoSuchAlgorithmException ex) {
      return null;
    }
  }
}
