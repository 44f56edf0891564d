/*
 * Checks the factory with no encrypt properties set. It tests the default encrypter's prefix,
 * recognition and round trip, and that decode leaves plaintext alone. It checks that random
 * getEncrypter(false) draws from five encrypters whose output the default decodes. It also covers
 * schema-based encrypters keyed from properties of the schema name, and the built-in key resource
 * that also serves as IV.
 */
package kd.bos.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import kd.bos.encrypt.impl.SchemaBasedEncrypter;
import kd.bos.encrypt.key.EncryptKeyFactory;
import kd.bos.encrypt.key.EncryptKeyManager;

import org.junit.Test;

/** Runs with nothing configured: the built-in default, list and key. */
public class EncrypterFactoryTest {

    private static final String TEXT = "db-password 密码";

    @Test
    public void defaultEncrypter() {
        Encrypter encrypter = EncrypterFactory.getEncrypter();
        String encoded = encrypter.encode(TEXT);
        assertTrue(encoded.startsWith("d@f*g:"));
        assertTrue(encrypter.isEncrypted(encoded));
        assertFalse(encrypter.isEncrypted(TEXT));
        assertEquals(TEXT, encrypter.decode(encoded));
        assertEquals(TEXT, Encrypters.decode(encoded));
        // Plaintext has no prefix, so decode hands it back as is.
        assertEquals(TEXT, encrypter.decode(TEXT));
    }

    @Test
    public void randomEncrypterUsesEachListedOne() {
        Set<String> prefixes = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            // All five prefixes must appear across 200 draws for the set assertion to pass.
            String encoded = EncrypterFactory.getEncrypter(false).encode(TEXT);
            prefixes.add(encoded.substring(0, 6));
            // The default decodes whichever encrypter produced the text, so decoding must dispatch
            // by prefix.
            assertEquals(TEXT, EncrypterFactory.getEncrypter().decode(encoded));
        }
        assertEquals(new HashSet<>(Arrays.asList("s*4Hm:", "a*sHm:", "d@f*g:", "a^b%c:", "N$P&E:")), prefixes);
    }

    @Test
    public void schemaBasedEncrypter() {
        // A schema property is an id, a colon and the Base64 key; here a 32-byte and a 16-byte key
        // both round-trip.
        System.setProperty("DBPass", "1001:" + base64("0123456789abcdef0123456789abcdef"));
        System.setProperty("SM4Pass", "1002:" + base64("0123456789abcdef"));
        for (String schema : new String[] {"DBPass", "SM4Pass"}) {
            Encrypter encrypter = EncrypterFactory.getSchemaBasedEncrypter(schema);
            String encoded = encrypter.encode(TEXT);
            // The output prefix includes the schema name and a colon, e.g. "k*M*c:DBPass:".
            assertTrue(encoded.startsWith("k*M*c:" + schema + ":"));
            assertEquals(TEXT, encrypter.decode(encoded));
            assertEquals(TEXT, EncrypterFactory.getEncrypter().decode(encoded));
        }
        // SchemaBasedEncrypter uses a different prefix, which the default decoder still accepts.
        String older = new SchemaBasedEncrypter("DBPass").encode(TEXT);
        assertTrue(older.startsWith("k*M&c:DBPass:"));
        assertEquals(TEXT, EncrypterFactory.getEncrypter().decode(older));
        try {
            // An unset schema must raise EncryptException by the time encode runs.
            EncrypterFactory.getSchemaBasedEncrypter("NoSuchSchema").encode(TEXT);
            fail("expected EncryptException");
        } catch (EncryptException expected) {
        }
    }

    @Test
    public void builtinKeyAndFixedIv() throws Exception {
        String builtin;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/kd/bos/aes/aeskey.txt"), StandardCharsets.UTF_8))) {
            builtin = reader.readLine();
        }
        EncryptKeyManager manager = EncryptKeyFactory.getEncrypterKeyManager();
        assertEquals(builtin, manager.getEncryptKey());
        assertEquals(builtin, manager.getEncryptIvKey());
        // The IV bytes are the first 16 characters of the built-in key, in UTF-8.
        assertArrayEquals(builtin.substring(0, 16).getBytes(StandardCharsets.UTF_8), manager.getEncryptIvByte());
        try {
            // The manager was fetched before this property was set, so the IV key is read at call
            // time.
            System.setProperty("kd.bos.encrypt.encryptIvKey", "fedcba9876543210");
            assertEquals("fedcba9876543210", manager.getEncryptIvKey());
        } finally {
            // Cleared so later tests see the built-in IV again.
            System.clearProperty("kd.bos.encrypt.encryptIvKey");
        }
    }

    /**
     * Also used by ConfiguredEncrypterTest to build schema properties.
     */
    static String base64(String key) {
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }
}
