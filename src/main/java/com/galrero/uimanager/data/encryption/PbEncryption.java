/*
 * Derives one AES key per instance from the package name and ANDROID_ID, then encrypts and
 * decrypts strings with it. encryptAES prefixes a fresh random IV, so the same plain text gives a
 * different result on each call and results can't be compared for equality. decryptAES splits that
 * IV off again.
 */
package com.galrero.uimanager.data.encryption;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of values the app stores (HQ account and password): AES/CBC/PKCS5Padding with a 128-bit key
 * derived (SHA-256) from the app's package name and the device's ANDROID_ID, so the text only opens on this
 * device for this app. Output: Base64 of a random 16-byte IV followed by the cipher text; decryptAES reads it back.
 */
public class PbEncryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final byte[] mKey;

    public PbEncryption(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The key is the first 16 bytes of the SHA-256 digest of "package:androidId".
        byte[] key = new byte[16];
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + ":" + androidId).getBytes(UTF8));
            System.arraycopy(digest, 0, key, 0, key.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mKey = key;
    }

    public String encryptAES(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            // A new IV is made for each call and stored in clear as the first 16 bytes of the
            // output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKey, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds up to whole 16-byte blocks: "abc" becomes 16 cipher bytes, 32
            // with the IV, and 44 Base64 characters.
            byte[] enc = cipher.doFinal(plain.getBytes(UTF8));
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encryptAES result; null when the text is not one (or was made elsewhere). */
    public String decryptAES(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // Sixteen bytes or fewer can hold at most the IV and no cipher text.
            if (in.length <= 16) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mKey, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
