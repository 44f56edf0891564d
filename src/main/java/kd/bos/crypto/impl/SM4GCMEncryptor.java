/*
 * Encrypts and decrypts text and streams with SM4 in GCM mode through the "BC" provider. String
 * encryption packs a 4-byte IV length, the IV and the ciphertext with its tag into one array,
 * which result then Base64-encodes. Stream encryption instead writes a 1-byte IV length and a
 * fresh 12-byte IV, then ciphers the rest in configurable chunks. The overloads without a Cipher
 * argument share one per-instance cipher under LOCKER, while the others use whatever cipher the
 * caller passes, typically one from getCipher.
 */
package kd.bos.crypto.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.crypto.Encryptor;
import kd.bos.crypto.common.CryptorEnum;
import kd.bos.encrypt.EncryptException;
import kd.bos.util.ConfigurationUtil;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description sm4 cryptography with GCM
 **/
public class SM4GCMEncryptor extends AbstractEncryptor implements Encryptor {

    private final static Logger log = LoggerFactory.getLogger(SM4GCMEncryptor.class);

    /**
     * Per-instance lock that serialises init and doFinal on the shared cipher field, because a
     * Cipher holds mode, key and IV state between calls.
     */
    private final Object LOCKER = new Object();

    private static final String SM4 = "SM4";

    private static final String SM4_GCM_NoPadding = CryptorEnum.SM4_GCM.getTransformation();

    /**
     * Only 128-bit keys are reported, so getKeyFromString normally takes 16 characters.
     */
    private static final List<Integer> supportLength = Lists.newArrayList(128);

    private static final int IV_LENGTH = 12;  // 12 bytes for GCM recommended

    /**
     * Chunk size for stream encryption, defaulting to 409600 bytes. It is not final so the change
     * listener below can reassign it; zero or a negative value selects the CipherInputStream path.
     */
    private static int ENCRYPT_BUFFER_SIZE = ConfigurationUtil.getInteger("sm4.encrypt.buffer.size", 409600);
    private static final String ENCRYPT_BUFFER_SIZE_KEY = "sm4.encrypt.buffer.size";

    private static int DECRYPT_BUFFER_SIZE;
    private static final String DECRYPT_BUFFER_SIZE_KEY = "sm4.decrypt.buffer.size";

    /**
     * Created when the object is constructed, which is why the constructor declares the provider
     * and algorithm exceptions.
     */
    private Cipher cipher = Cipher.getInstance(SM4_GCM_NoPadding, "BC");

    static {
        // On a change notification the value is re-read with Integer.getInteger, which reads the
        // JVM system property of that key.
        ConfigurationUtil.observeChange(ENCRYPT_BUFFER_SIZE_KEY, (k, v) -> ENCRYPT_BUFFER_SIZE = Integer.getInteger(ENCRYPT_BUFFER_SIZE_KEY));
        // Decryption chunks default to 4096000 bytes, ten times the encryption default.
        DECRYPT_BUFFER_SIZE = ConfigurationUtil.getInteger(DECRYPT_BUFFER_SIZE_KEY, 4096000);
        ConfigurationUtil.observeChange(DECRYPT_BUFFER_SIZE_KEY, (k, v) -> DECRYPT_BUFFER_SIZE = Integer.getInteger(DECRYPT_BUFFER_SIZE_KEY));
    }

    /**
     * instantiation
     *
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public SM4GCMEncryptor() throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException {
    }

    /**
     * Cipher of GCM
     *
     * @return
     */
    @Override
    public synchronized Cipher getCipher() {
        try {
            // Returns a new cipher on each call rather than the shared field, so callers can use
            // the Cipher-taking overloads without contending for LOCKER.
            return Cipher.getInstance(SM4_GCM_NoPadding, "BC");
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException e) {
            throw new EncryptException("create cipher error: " + e.getMessage(), e);
        }
    }

    /**
     * SM4 encryption algorithm
     *
     * @return
     */
    @Override
    public String transformation() {
        return SM4_GCM_NoPadding;
    }

    /**
     * Key Lenght
     *
     * @return
     */
    @Override
    public List<Integer> supportLength() {
        return supportLength;
    }

    /**
     * return string：base64
     *
     * @param data（ivbytes not needed in GCM）
     * @return
     */
    @Override
    protected String result(byte[] iv, byte[] data) {
        // The iv argument is ignored because encrypt0 has already embedded the IV in data.
        return new String(Base64.encodeBase64(data));
    }

    @Override
    protected byte[] encrypt0(String originalStr, byte[] keyBytes, byte[] ivBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
        // The lock spans init through doFinal so another thread cannot re-key the shared cipher
        // between the two calls.
        synchronized (LOCKER) {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, SM4), getIvSpec(ivBytes));
            byte[] cipherText = cipher.doFinal(originalStr.getBytes(Charsets.UTF_8));
            // GCM adds no padding, only a 16-byte tag. For example, a 12-byte IV and 5 UTF-8 bytes
            // of plaintext give 21 bytes of ciphertext and a 4+12+21 = 37-byte array.
            ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + ivBytes.length + cipherText.length);
            // ByteBuffer is big-endian by default, so decrypt0 must read this prefix with getInt
            // in the same order.
            byteBuffer.putInt(ivBytes.length);
            byteBuffer.put(ivBytes);
            byteBuffer.put(cipherText);
            return byteBuffer.array();
        }
    }

    @Override
    protected byte[] encrypt0(Cipher cipher, String originalStr, byte[] keyBytes, byte[] ivBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException {
        // No lock is taken here, so the caller must not use this cipher from several threads at
        // once.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, SM4), getIvSpec(ivBytes));
        byte[] cipherText = cipher.doFinal(originalStr.getBytes(Charsets.UTF_8));
        ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + ivBytes.length + cipherText.length);
        byteBuffer.putInt(ivBytes.length);
        byteBuffer.put(ivBytes);
        byteBuffer.put(cipherText);

        return byteBuffer.array();
    }

    @Override
    protected String decrypt0(byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException, IOException {

        // The ivBytes parameter is replaced by the IV stored in data. Parsing uses only local
        // buffers, so it stays outside the lock.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // Input shorter than the 4-byte prefix, or a length larger than what remains, throws
        // BufferUnderflowException. A negative length throws NegativeArraySizeException.
        int ivLength = byteBuffer.getInt();

        ivBytes = new byte[ivLength];
        byteBuffer.get(ivBytes);

        byte[] cipherText = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherText);
        synchronized (LOCKER) {
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, SM4), getIvSpec(ivBytes));
            // doFinal checks the 16-byte tag and throws AEADBadTagException, a
            // BadPaddingException, when the data or key does not match.
            return new String(cipher.doFinal(cipherText), Charsets.UTF_8);
        }
    }

    @Override
    protected String decrypt0(Cipher cipher, byte[] data, byte[] keyBytes, byte[] ivBytes) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            InvalidAlgorithmParameterException, IOException {

        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        int ivLength = byteBuffer.getInt();

        ivBytes = new byte[ivLength];
        byteBuffer.get(ivBytes);

        byte[] cipherText = new byte[byteBuffer.remaining()];
        byteBuffer.get(cipherText);

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, SM4), getIvSpec(ivBytes));
        return new String(cipher.doFinal(cipherText), Charsets.UTF_8);
    }

    @Override
    public void encrypt(Cipher cipher, String key, int length, InputStream inputStream, OutputStream outputStream) {
        // Each stream gets its own random IV, so encrypting the same input twice gives different
        // output.
        byte[] iv = getRandomIv();
        // Both caller-supplied streams are closed on success and on failure.
        try (InputStream in = inputStream;
             OutputStream out = outputStream
        ) {
            // The header is 1 + 12 = 13 bytes. This 1-byte prefix differs from the 4-byte prefix
            // of the string format, so the two outputs cannot be read by each other's decrypt
            // path.
            ByteBuffer byteBuffer = ByteBuffer.allocate(Byte.BYTES + iv.length);
            byteBuffer.put((byte) iv.length);
            byteBuffer.put(iv);
            out.write(byteBuffer.array());
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKeyFromString(key, length), SM4), getIvSpec(iv));
            encrypt0(cipher, ENCRYPT_BUFFER_SIZE, in, out);
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            throw new EncryptException("Cryptographic error during encryption", e);
        } catch (IOException ioe) {
            throw new EncryptException("IO error during encryption", ioe);
        }

    }

    private void encrypt0(Cipher cipher, int encryptChunkSize, InputStream in, OutputStream out) throws IllegalBlockSizeException, BadPaddingException, IOException {
        // A non-positive size hands the work to CipherInputStream. Otherwise update is fed
        // fixed-size reads, and it may return null while the provider is still buffering.
        if (encryptChunkSize <= 0) {
            IOUtils.copyLarge(new CipherInputStream(in, cipher), out);
        } else {
            byte[] buffer = new byte[encryptChunkSize];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                byte[] output = cipher.update(buffer, 0, bytesRead);
                if (output != null) {
                    out.write(output);
                }
            }
            // In encrypt mode doFinal emits any buffered bytes plus the 16-byte authentication
            // tag.
            byte[] output = cipher.doFinal();
            if (output != null) {
                out.write(output);
            }
        }
    }

    @Override
    public void decrypt(Cipher cipher, String key, int length, InputStream inputStream, OutputStream outputStream) {
        try (InputStream in = inputStream;
             OutputStream out = outputStream
        ) {
            byte[] ivLengthBytes = new byte[1];
            // At end of stream read returns -1, which fails the check below just as a missing byte
            // would.
            int ivLengthRead = in.read(ivLengthBytes);
            if (ivLengthRead != Byte.BYTES) {
                throw new IOException("Failed to read IV length");
            }
            // Masking with 0xFF reads the byte as unsigned, giving 0 to 255, the inverse of the
            // (byte) cast used when encrypting.
            int ivLength = ByteBuffer.wrap(ivLengthBytes).get() & 0xFF;
            byte[] ivBytes = new byte[ivLength];
            // A single read is not retried, so a stream that returns fewer bytes than requested is
            // reported as an incomplete IV.
            int ivRead = in.read(ivBytes);
            if (ivRead != ivBytes.length) {
                throw new IOException("Failed to read complete IV");
            }
            // The cipher can only be initialised once the IV has been read, and the remaining
            // bytes are then ciphertext followed by the tag.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKeyFromString(key, length), SM4), getIvSpec(ivBytes));
            decrypt0(cipher, DECRYPT_BUFFER_SIZE, in, out);
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            throw new EncryptException("Cryptographic error during decryption", e);
        } catch (IOException ioe) {
            throw new EncryptException("IO error during decryption", ioe);
        }
    }


    /**
     * CipherInputStream throws IOException when the tag does not match. In the chunked path,
     * doFinal verifies the tag, and data from earlier update calls may already have been written.
     */
    private void decrypt0(Cipher cipher, int decryptChunkSize, InputStream in, OutputStream out) throws IllegalBlockSizeException, BadPaddingException, IOException {
        if (decryptChunkSize <= 0) {
            IOUtils.copyLarge(new CipherInputStream(in, cipher), out);
        } else {
            byte[] buffer = new byte[decryptChunkSize];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                byte[] output = cipher.update(buffer, 0, bytesRead);
                if (output != null) {
                    out.write(output);
                }
            }
            // In decrypt mode doFinal checks the tag against everything passed to update, so any
            // failure surfaces only here.
            byte[] output = cipher.doFinal();
            if (output != null) {
                out.write(output);
            }
        }
    }

    /**
     * Convert a key in string format to a key in byte[] format.
     *
     * @param key
     * @return
     * @throws EncryptException
     */
    @Override
    protected byte[] getKeyFromString(String key, int length) throws EncryptException {
        // length is in bits, so 128 needs at least 16 characters. The check counts characters, but
        // the key is taken from UTF-8 bytes, so non-ASCII characters yield more than 16 bytes.
        if (key == null || key.length() < length / 8) throw new EncryptException("The given SM4 key is too short.");

        try {
            // Characters beyond length/8 are ignored. For example, a 20-character key with length
            // 128 uses only its first 16 characters.
            return key.substring(0, (length / 8)).getBytes(Charsets.UTF_8);
        } catch (Exception ex) {
            throw new EncryptException("An error has occurred when getting SM4 key", ex);
        }
    }

    /**
     * Convert a string to a IvKey
     *
     * @param key
     * @return
     * @throws EncryptException
     */
    @Override
    protected byte[] getIvFromString(String key, int length) throws EncryptException {
        // IVs are never derived from a string here; they come from getRandomIv or from the header
        // of the encrypted data.
        return null;
    }

    /**
     * obtain a random IvKey
     *
     * @return
     * @throws EncryptException
     */
    @Override
    protected byte[] getRandomIv() throws EncryptException {
        // Fills the array from the inherited random source; any failure is rethrown as
        // EncryptException.
        try {
            // 12 bytes for GCM
            byte[] bytesIV = new byte[IV_LENGTH];
            // random IvKey
            random.nextBytes(bytesIV);
            return bytesIV;
        } catch (Exception ex) {
            throw new EncryptException("An error has occurred when getting random IvKey", ex);
        }
    }

    // new GCMParameterSpec with default Authentication tag length 128bit in general
    private GCMParameterSpec getIvSpec(byte[] iv) {
        // A tag length of 128 bits means 16 tag bytes follow the ciphertext, and both encryption
        // and decryption must use the same value.
        return new GCMParameterSpec(128, iv);
    }
}
