package com.telderio.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class encapsulates all encryption related stuff. It can support concurrent cryptographic operations upto {@link Crypto#CONCURRENCY_COUNT}.
 */
public class Crypto {

    /**
     * Wrapper encapsulating the key bytes and the password part used to initialize the cipher.
     */
    public static class CipherKey implements Parcelable, Serializable {
        private byte[] key;
        private long pwdPart;

        /**
         * Constructor
         *
         * @param key
         * @param pwdPart
         */
        public CipherKey(byte[] key, long pwdPart) {
            super();
            this.key = key;
            this.pwdPart = pwdPart;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByteArray(key);
            dest.writeLong(pwdPart);
        }

        /**
         * Construct this class from provided source.
         *
         * @param source
         */
        private CipherKey(Parcel source) {
            key = source.createByteArray();
            pwdPart = source.readLong();
        }

        public byte[] getKey() {
            return key;
        }

        public long getPwdPart() {
            return pwdPart;
        }

        public static final Parcelable.Creator<CipherKey> CREATOR = new Parcelable.Creator<CipherKey>() {
            @Override
            public CipherKey createFromParcel(Parcel source) {
                return new CipherKey(source);
            }

            @Override
            public CipherKey[] newArray(int size) {
                return new CipherKey[size];
            }
        };

    }

    /**
     * Number of ciphers created for concurrent operations.
     */
    private static final int CONCURRENCY_COUNT = 2;

    private static final String TAG = "Crypto";

    /**
     * Character set
     */
    private static final String CHARSET_NAME = "UTF-8";

    private final byte[] ivPassword;

    private final byte[] keyBytes;

    private final ArrayBlockingQueue<Cipher> decryptQueue = new ArrayBlockingQueue<Cipher>(CONCURRENCY_COUNT, true);
    private final ArrayBlockingQueue<Cipher> encryptQueue = new ArrayBlockingQueue<Cipher>(CONCURRENCY_COUNT, true);

    private long initializedDateInMilliseconds;

    /**
     * Instance of this class.
     */
    private static Crypto instance;

    /**
     * Constructor creates block of ciphers to be used for concurrent operations
     *
     * @param password The password using which cipher will initialized
     * @param keyBytes The key bytes used for creating encryption and decryption keys.
     * @throws GeneralSecurityException Occurs in cipher creation.
     */
    private Crypto(String password, byte[] keyBytes) throws GeneralSecurityException {
        this.ivPassword = MessageDigest.getInstance("MD5").digest(password.getBytes());
        this.keyBytes = keyBytes;
        for (int i = 0; i < CONCURRENCY_COUNT; i++) {
            this.decryptQueue.add(getCipher(Cipher.DECRYPT_MODE));
            this.encryptQueue.add(getCipher(Cipher.ENCRYPT_MODE));
        }
    }

    /**
     * Constructor creates block of ciphers to be used for concurrent operations
     *
     * @param password The password using which cipher will initialized
     * @throws GeneralSecurityException Occurs in cipher creation.
     */
    private Crypto(String password) throws GeneralSecurityException {
        this(password, initKeyBytes(password));
    }

    /**
     * Creates an AES key based on the password provided and random salt generated.
     *
     * @param password
     * @return byte array containing key.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    private static byte[] initKeyBytes(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] cipherSalt = new byte[16];
        SecureRandom randomGenerator = new SecureRandom();
        randomGenerator.nextBytes(cipherSalt);
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), cipherSalt, 1000, 128);
        SecretKeyFactory keyGen = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SecretKey key = keyGen.generateSecret(keySpec);
        return key.getEncoded();
    }

    /**
     * Retrieve the flag which determines whether the cipher is already initialized or not.
     *
     * @return flag
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Use this static method to initialize the cipher.
     *
     * @param password The password using which cipher is initialized.
     * @throws IllegalStateException The cipher is already initialized.
     */
    public static void initialize(String password) throws IllegalStateException {
        if (isInitialized()) {
            throw new IllegalStateException("Cipher cannot be reinitialized");
        }

        try {
            long partPwd = new Date().getTime();
            String cipherPassword = partPwd + password;
            instance = new Crypto(cipherPassword);
            instance.initializedDateInMilliseconds = partPwd;
        } catch (Exception e) {
            Log.e(TAG, "Unable to initialize Crypto", e);
        }

    }

    /**
     * Use this static method to initialize the cipher using the key bytes directly.
     *
     * @param sysPassword Password used to create IV.
     * @param keyBytes    Key bytes used to generate ciphers.
     * @throws IllegalStateException The cipher is already initialized.
     */
    public static void initialize(String sysPassword, byte[] keyBytes) throws IllegalStateException {
        if (isInitialized()) {
            throw new IllegalStateException("Cipher cannot be reinitialized");
        }

        try {
            instance = new Crypto(sysPassword, keyBytes);
        } catch (Exception e) {
            Log.e(TAG, "Unable to initialize Crypto", e);
        }

    }

    /**
     * Use this static method to de initialize the cipher. Note this method is not thread safe and should not be called independently.
     * It should only be called when application is going to start initialization again.
     *
     * @throws IllegalStateException The cipher has not been initialized.
     */
    public static void deInitialize() throws IllegalStateException {
        if (!isInitialized()) {
            throw new IllegalStateException("Cipher has not been initialized");
        }

        instance = null;
    }

    public static byte[] encrypt(String content) throws IllegalStateException {
        checkInitialization();
        return instance.doEncrypt(content);
    }

    public static String decrypt(byte[] content) throws IllegalStateException {
        checkInitialization();
        return instance.doDecrypt(content);
    }

    public static InputStream getDecryptedStream(InputStream rawContent) throws GeneralSecurityException {
        checkInitialization();
        CipherInputStream cipherInputStream = new CipherInputStream(rawContent, instance.getCipher(Cipher.DECRYPT_MODE));
        return cipherInputStream;
    }

    public static OutputStream getEncryptedStream(OutputStream decryptedStream) throws GeneralSecurityException {
        checkInitialization();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(decryptedStream,
                instance.getCipher(Cipher.ENCRYPT_MODE));
        return cipherOutputStream;
    }

    /**
     * Check if cipher is initialized.
     *
     * @throws IllegalStateException Occurs when cipher is not initialized.
     */
    private static void checkInitialization() throws IllegalStateException {
        if (!isInitialized()) {
            throw new IllegalStateException("Cipher is not initialized");
        }
    }

    private Cipher getCipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivPassword);
        // Create a new SecretKeySpec for the specified key data and algorithm name.
        SecretKeySpec secretSpec = new SecretKeySpec(keyBytes, "AES");
        cipher.init(mode, secretSpec, paramSpec);
        return cipher;
    }

    /**
     * Actual encryption logic.
     *
     * @param content Content to be encrypted.
     * @return Encrypted data.
     */
    private byte[] doEncrypt(String content) {

        if (content != null && content.length() > 0) {
            try {

                byte[] inputBytes;
                inputBytes = content.getBytes(CHARSET_NAME);
                return doEncrypt(inputBytes);
            } catch (Exception e) {
                Log.e(TAG, "Unable to encrypt text", e);
            }
        }
        return null;
    }

    /**
     * Actual encryption logic.
     *
     * @param content Content to be encrypted.
     * @return Encrypted data.
     */
    private byte[] doEncrypt(byte[] content) {

        if (content != null && content.length > 0) {
            try {

                Cipher cipher = encryptQueue.take();
                try {
                    // Each message gets a fresh random IV, carried ahead of its ciphertext.
                    byte[] iv = new byte[cipher.getBlockSize()];
                    new SecureRandom().nextBytes(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
                    byte[] encrypted = cipher.doFinal(content);
                    byte[] returnContent = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
                    encryptQueue.put(cipher);
                    return returnContent;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to encrypt text", e);
                    encryptQueue.put(getCipher(Cipher.ENCRYPT_MODE)); // create new cipher
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to encrypt text", e);
            }
        }
        return null;
    }

    /**
     * Actual decryption logic.
     *
     * @param content This content be converted to decrypted string.
     * @return Decrypted string.
     */
    private String doDecrypt(byte[] content) {
        if (content != null && content.length > 0) {
            try {
                byte[] data = doDecryptBytes(content);
                if (data != null) {
                    return new String(data, CHARSET_NAME);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to decrypt bytes", e);
            }
        }

        return null;
    }

    /**
     * Actual decryption logic.
     *
     * @param content This content be converted to decrypted bytes.
     * @return bytes Decrypted byte array.
     */
    private byte[] doDecryptBytes(byte[] content) {
        if (content != null && content.length > 0) {
            try {
                Cipher cipher = decryptQueue.take();
                try {
                    int ivLength = cipher.getBlockSize();
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(content, 0, ivLength));
                    byte[] data = cipher.doFinal(content, ivLength, content.length - ivLength);
                    decryptQueue.put(cipher);
                    return data;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to decrypt bytes", e);
                    decryptQueue.put(getCipher(Cipher.DECRYPT_MODE)); // create new cipher
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to decrypt bytes", e);
            }
        }
        return null;
    }

    /**
     * Retrieve cipher key
     *
     * @return cipher key
     */
    public static CipherKey getCipherKey() {
        return new CipherKey(instance.keyBytes, instance.initializedDateInMilliseconds);
    }

}
