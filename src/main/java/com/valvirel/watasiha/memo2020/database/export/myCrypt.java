/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding and returns ciphertext as
 * lowercase hex. The 16-byte key and IV live in instance fields, filled either randomly by the
 * generate methods or from a hex password whose first 16 bytes become the IV and next 16 the key.
 * getPassword writes them back in that same order, so the two round trip. The backup classes hand
 * the static pass to mFile.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class myCrypt {

    public static final String pass = "13a6d5316e77001b1978613a736efced330731c7d52f7d815e815db87cf4fe90";

    private byte[] ivBytes;
    private byte[] keyBytes;

    private byte[] generateByteArray(int length) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * getKey, getIv and getPassword need both arrays set, either by these generate methods or by
     * setPassword; until then the fields are null.
     */
    public void generateKeyBytes() {
        this.keyBytes = generateByteArray(16);
    }

    public void generateIVBytes() {
        this.ivBytes = generateByteArray(16);
    }

    public IvParameterSpec getIv() {
        return new IvParameterSpec(this.ivBytes);
    }

    public SecretKeySpec getKey() {
        return new SecretKeySpec(this.keyBytes, "AES");
    }

    public String getPassword() {
        return toHexString(this.ivBytes) + toHexString(this.keyBytes);
    }

    /**
     * The parsed bytes need at least 32 entries, that is 64 hex characters, or the copy loops
     * throw ArrayIndexOutOfBoundsException; any bytes past 32 are ignored.
     */
    public void setPassword(String password) {
        byte[] bytes = toByteArray(password);

        if (bytes != null) {
            this.ivBytes = new byte[16];
            for (int i = 0; i < 16; i++) {
                this.ivBytes[i] = bytes[i];
            }
            this.keyBytes = new byte[16];
            for (int i = 16; i < 32; i++) {
                this.keyBytes[i - 16] = bytes[i];
            }
        }
    }

    private String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte temp : data) {
            // Masking with 0xff makes the byte unsigned, and a leading zero pads one-digit values:
            // byte -1 gives "ff" and byte 10 gives "0a".
            String tempToHexString = Integer.toHexString(temp & 0xff);
            if (tempToHexString.length() == 1) {
                sb.append("0");
            }
            sb.append(tempToHexString);
        }
        return sb.toString();
    }

    private byte[] toByteArray(String data) {
        // Reads two hex characters per byte, so "0aff" gives {10, -1}; an odd trailing character
        // is dropped, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[data.length() / 2];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte) Integer.parseInt(data.substring(index * 2, (index + 1) * 2), 16);
        }
        return bytes;
    }

    public String encrypt(String password, String target) throws GeneralSecurityException {
        this.setPassword(password);
        return toHexString(encrypt(target, getKey(), getIv()));
    }

    public String decrypt(String password, String target) throws GeneralSecurityException {
        this.setPassword(password);
        byte[] bytes = toByteArray(target);
        return decrypt(bytes, getKey(), getIv());
    }

    private byte[] encrypt(String target, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // getBytes here and new String in decrypt both use the platform default charset, so a
        // round trip matches only when both sides share it.
        return cipher.doFinal(target.getBytes());
    }

    private String decrypt(byte[] target, SecretKey key, IvParameterSpec iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(target));
    }

    public void test() {
        // Runs 10000 encrypt-then-decrypt round trips on random strings of 1 to 30 characters; a
        // mismatch is logged and the loop goes on, while an exception is logged and ends it.
        for (int i = 0; i < 10000; i++) {
            try {
                int length = (int) ((Math.random() * 30) + 1);
                String saltString = getSaltString(length);
                Log.e("test", saltString);
                String dec = decrypt(pass, encrypt(pass, saltString));

                if (!dec.equals(saltString)) {
                    Log.e("test", "encrypt test error");
                }
            } catch (Exception e) {
                Log.e("test", "encrypt test error", e);
                return;
            }
        }
        Log.e("test", "encrypt test no error");
    }
    
    private String getSaltString(int length) {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < length) { // length of the random string.
            // nextFloat is below 1, so the index stays within 0 to 61 for this 62-character set.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

}
