/*
 * Exercises MultiEncrypters with a fixed key and text. It covers string and stream round trips for
 * AES-GCM at 256 bits and SM4-GCM at 128, reuse of a caller-supplied Cipher, and errors surfacing
 * as EncryptException. It also checks both algorithm lists and an extra algorithm that only an
 * extension supplies.
 */
package kd.bos.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;

import kd.bos.encrypt.EncryptException;

import org.junit.Test;

public class MultiEncryptersTest {

    private static final String AES = "AES/GCM/NoPadding";
    private static final String SM4 = "SM4/GCM/NoPadding";
    /**
     * 32 characters serve both the 256-bit AES and 128-bit SM4 calls; errorsEndInEncryptException
     * shows a five-character SM4 key is refused.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";
    /**
     * Mixes non-ASCII and ASCII, so round trips also cover multi-byte characters.
     */
    private static final String TEXT = "秘密 secret";

    static {
        // AES decrypts streams through CipherInputStream, SM4 in chunks: both paths are run.
        System.setProperty("aes.decrypt.buffer.size", "0");
    }

    @Test
    public void stringRoundTrip() {
        String aes = MultiEncrypters.encrypt(AES, KEY, 256, TEXT);
        // Shows the output differs from the input, not just that it decodes back.
        assertNotEquals(TEXT, aes);
        assertEquals(TEXT, MultiEncrypters.decrypt(AES, KEY, 256, aes));
        String sm4 = MultiEncrypters.encrypt(SM4, KEY, 128, TEXT);
        assertEquals(TEXT, MultiEncrypters.decrypt(SM4, KEY, 128, sm4));
    }

    @Test
    public void errorsEndInEncryptException() {
        String aes = MultiEncrypters.encrypt(AES, KEY, 256, TEXT);
        char[] altered = aes.toCharArray();
        // Changes the character at index 30, always to a different one thanks to the ternary, so
        // decryption of the altered ciphertext must be rejected.
        altered[30] = altered[30] == 'A' ? 'B' : 'A';
        // AES at 128 bits, a DES transformation, a five-character SM4 key, tampered ciphertext and
        // a wrong decryption key must all end in EncryptException.
        expectFailure(() -> MultiEncrypters.encrypt(AES, KEY, 128, TEXT));
        expectFailure(() -> MultiEncrypters.encrypt("DES/CBC/NoPadding", KEY, 256, TEXT));
        expectFailure(() -> MultiEncrypters.encrypt(SM4, "short", 128, TEXT));
        expectFailure(() -> MultiEncrypters.decrypt(AES, KEY, 256, new String(altered)));
        expectFailure(() -> MultiEncrypters.decrypt(AES, "fedcba9876543210fedcba9876543210", 256, aes));
    }

    @Test
    public void callerOwnedCipher() {
        for (String transformation : new String[] {AES, SM4}) {
            int length = transformation.equals(AES) ? 256 : 128;
            // One Cipher from getCipher serves encrypt and then decrypt, so a pass shows a
            // caller's Cipher can be reused across modes.
            Cipher cipher = MultiEncrypters.getCipher(transformation);
            String encrypted = MultiEncrypters.encrypt(cipher, transformation, KEY, length, TEXT);
            assertEquals(TEXT, MultiEncrypters.decrypt(cipher, transformation, KEY, length, encrypted));
        }
    }

    @Test
    public void streamRoundTrip() {
        byte[] file = new byte[100000];
        // Byte i is (byte)(i*31), e.g. i = 9 gives 279, stored as 23, so the 100000 bytes vary and
        // span many cipher blocks.
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) (i * 31);
        }
        for (String transformation : new String[] {AES, SM4}) {
            int length = transformation.equals(AES) ? 256 : 128;
            ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
            // Fresh Ciphers and streams for each direction and algorithm, so the AES and SM4
            // decryption paths are each run.
            MultiEncrypters.encrypt(MultiEncrypters.getCipher(transformation), transformation, KEY, length,
                    new ByteArrayInputStream(file), encrypted);
            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
            MultiEncrypters.decrypt(MultiEncrypters.getCipher(transformation), transformation, KEY, length,
                    new ByteArrayInputStream(encrypted.toByteArray()), decrypted);
            // ISO-8859-1 maps every byte to one char, so comparing the strings compares the bytes
            // exactly.
            assertEquals(new String(file, StandardCharsets.ISO_8859_1), new String(decrypted.toByteArray(), StandardCharsets.ISO_8859_1));
            // A wrong key on the stream path must also end in EncryptException, not in silently
            // wrong output.
            expectFailure(() -> MultiEncrypters.decrypt(MultiEncrypters.getCipher(transformation), transformation,
                    "fedcba9876543210fedcba9876543210", length, new ByteArrayInputStream(encrypted.toByteArray()),
                    new ByteArrayOutputStream()));
        }
    }

    @Test
    public void listsAlgorithms() {
        // The extension algorithm XXX/CBC/PKCS5Padding is in the full list but not in the
        // file-encryption list, which holds only the two GCM ones.
        assertEquals(set(AES, SM4, "XXX/CBC/PKCS5Padding"), names(MultiEncrypters.getAllAlgorithm()));
        assertEquals(set(AES, SM4), names(MultiEncrypters.getFileEncryptAlgo()));
    }

    @Test
    public void extensionEncryptorIsUsed() {
        // Here the extension returns the text unchanged at 192 bits and fails at 64, showing
        // MultiEncrypters delegates to it by transformation.
        assertEquals(TEXT, MultiEncrypters.encrypt("XXX/CBC/PKCS5Padding", KEY, 192, TEXT));
        expectFailure(() -> MultiEncrypters.encrypt("XXX/CBC/PKCS5Padding", KEY, 64, TEXT));
    }

    private static Set<String> names(List<AlgorithmDesc> algorithms) {
        Set<String> names = new HashSet<>();
        algorithms.forEach(a -> names.add(a.getTransformation()));
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    /**
     * Only EncryptException is caught; fail's AssertionError and any other exception escape and
     * fail the test.
     */
    static void expectFailure(Runnable call) {
        try {
            call.run();
            fail("expected EncryptException");
        } catch (EncryptException expected) {
        }
    }
}
