package com.telderio.messagecenter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encryption with DES Encryption.
 */
public class EncryptDecryptFileStreamWithDES {

    private Cipher ecipher;
    private Cipher dcipher;

    // Fixed 8-byte IV for CBC mode
    private static byte[] iv = {

            (byte) 0xB2, (byte) 0x12, (byte) 0xD5, (byte) 0xB2, (byte) 0x44,

            (byte) 0x21, (byte) 0xC3, (byte) 0xC3
    };

    public EncryptDecryptFileStreamWithDES() {

        SecretKey key;

        try {

            key = KeyGenerator.getInstance("DES").generateKey();

            IvParameterSpec paramSpec = new IvParameterSpec(iv);

            ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        } catch (InvalidAlgorithmParameterException
                | NoSuchAlgorithmException | NoSuchPaddingException
                | InvalidKeyException e) {

        }

    }

    public void encrypt(InputStream is, OutputStream os) {

        try {

            byte[] buf = new byte[1024];

            os = new CipherOutputStream(os, ecipher);

            int numRead = 0;

            while ((numRead = is.read(buf)) >= 0) {

                os.write(buf, 0, numRead);

            }

            os.close();

        } catch (IOException e) {
            closeAfterError(os, e);
            throw new RuntimeException(e);
        }

    }

    public void decrypt(InputStream is, OutputStream os) {

        InputStream cis = new CipherInputStream(is, dcipher);
        try {

            byte[] buf = new byte[1024];
            int numRead = 0;

            while ((numRead = cis.read(buf)) >= 0) {

                os.write(buf, 0, numRead);

            }
            cis.close();
            is.close();
            os.close();

        } catch (IOException e) {
            closeAfterError(cis, e);
            closeAfterError(is, e);
            closeAfterError(os, e);
            throw new RuntimeException(e);
        }

    }

    private static void closeAfterError(Closeable c, IOException e) {
        try {
            c.close();
        } catch (IOException suppressed) {
            e.addSuppressed(suppressed);
        }
    }
}
