/*
 * Encrypts a stream with AES/CBC/PKCS5Padding under a key generated once per instance, and
 * decrypts streams made by the same instance. encrypt writes the cipher's IV in clear and then the
 * ciphertext through a CipherOutputStream. decrypt reads one block of bytes back as that IV,
 * initialises its own cipher with it and copies plaintext out of a CipherInputStream. Both methods
 * share the instance's key and cipher objects, so ciphertext can only be read back through an
 * object holding the same key. Checked exceptions leave both methods as RuntimeException.
 */
package com.telderio.messagecenter;

import java.io.Closeable;
import java.io.DataInputStream;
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
 * Stream encryption with AES in CBC mode, under a key made for this instance. Each encrypted
 * stream starts with its own random IV.
 */
public class EncryptDecryptFileStreamWithDES {

    private Cipher ecipher;
    private Cipher dcipher;
    /**
     * Generated with the provider's default AES key size and never exposed outside the class.
     */
    private SecretKey key;

    public EncryptDecryptFileStreamWithDES() {

        try {

            key = KeyGenerator.getInstance("AES").generateKey();

            ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {

        }

    }

    public void encrypt(InputStream is, OutputStream os) {

        try {

            // init without an IV makes the cipher pick a fresh random one, written ahead of the
            // ciphertext.
            ecipher.init(Cipher.ENCRYPT_MODE, key);
            os.write(ecipher.getIV());

            byte[] buf = new byte[1024];

            // Wrapping only after the IV write keeps the IV unencrypted; from here os is the
            // cipher stream, so every later write is encrypted.
            os = new CipherOutputStream(os, ecipher);

            int numRead = 0;

            while ((numRead = is.read(buf)) >= 0) {

                os.write(buf, 0, numRead);

            }

            // Closing the CipherOutputStream runs the final cipher step, which writes the last
            // padded block and closes the underlying stream; without it the tail of the data would
            // be lost.
            os.close();

        } catch (IOException e) {
            // os is the raw stream or the cipher wrapper, depending on where the failure happened;
            // a failure while closing is attached to e as a suppressed exception.
            closeAfterError(os, e);
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }

    }

    public void decrypt(InputStream is, OutputStream os) {

        // The wrapper pulls from is only when read is called, which is after dcipher has been
        // initialised with the IV.
        InputStream cis = new CipherInputStream(is, dcipher);
        try {

            // AES has a 16-byte block, the same length as the IV that encrypt wrote ahead of the
            // ciphertext.
            byte[] iv = new byte[dcipher.getBlockSize()];
            // readFully throws EOFException if fewer than 16 bytes arrive, which is handled as an
            // IOException below.
            new DataInputStream(is).readFully(iv);
            dcipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] buf = new byte[1024];
            int numRead = 0;

            while ((numRead = cis.read(buf)) >= 0) {

                os.write(buf, 0, numRead);

            }
            // Unlike encrypt, decrypt closes its input stream as well as its output.
            cis.close();
            is.close();
            os.close();

        } catch (IOException e) {
            closeAfterError(cis, e);
            closeAfterError(is, e);
            closeAfterError(os, e);
            throw new RuntimeException(e);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Closes c without letting a second IOException replace the one being reported.
     */
    private static void closeAfterError(Closeable c, IOException e) {
        try {
            c.close();
        } catch (IOException suppressed) {
            e.addSuppressed(suppressed);
        }
    }
}
