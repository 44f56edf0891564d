/*
 * Checks that system properties set before first use steer the factory and key manager. The
 * default becomes KSM4Encrypter, and random picks come from it and NPEncrypter only. The
 * encryption key is read in encoded form and decoded, and IVs turn random with length 12.
 */
package kd.bos.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.encrypt.impl.SchemaBasedEncrypterNew;
import kd.bos.encrypt.key.EncryptKeyFactory;
import kd.bos.encrypt.key.EncryptKeyManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** Runs in a JVM of its own with the default, the list, the key and the IV mode configured. */
public class ConfiguredEncrypterTest {

    private static final String KEY = "Configured-key-of-32-characters!";

    @BeforeClass
    public static void configure() {
        System.setProperty("kd.bos.encrypt.default", "kd.bos.encrypt.impl.KSM4Encrypter");
        System.setProperty("kd.bos.encrypt.all", "kd.bos.encrypt.impl.NPEncrypter");
        System.setProperty("KeySchema", "1001:" + EncrypterFactoryTest.base64("0123456789abcdef0123456789abcdef"));
        // The key property holds KEY encoded under the KeySchema schema set just above, so the key
        // manager must decode it to give KEY back.
        System.setProperty("kd.bos.encrypt.encryptKey", new SchemaBasedEncrypterNew("KeySchema").encode(KEY));
        System.setProperty("kd.bos.encrypt.iv.mode", "random");
        System.setProperty("kd.bos.encrypt.iv.length", "12");
    }

    @Test
    public void propertiesChooseDefaultAndList() {
        // The SM4 encrypter's prefix shows the configured default replaced the built-in one.
        assertTrue(EncrypterFactory.getEncrypter().encode("text").startsWith("s*4Hm:"));
        Set<String> prefixes = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            prefixes.add(EncrypterFactory.getEncrypter(false).encode("text").substring(0, 6));
        }
        assertEquals(new HashSet<>(Arrays.asList("s*4Hm:", "N$P&E:")), prefixes);
        // Carries the built-in default's prefix, which no configured encrypter recognises, so
        // decode returns it unchanged.
        String notListed = "d@f*g:AAAADKaaowP6RQe6mHm5TTIfOtxtouO99L8LGR8N";
        assertEquals(notListed, EncrypterFactory.getEncrypter().decode(notListed));
    }

    @Test
    public void encryptedKeyIsDecodedAndIvIsRandom() {
        EncryptKeyManager manager = EncryptKeyFactory.getEncrypterKeyManager();
        assertEquals(KEY, manager.getEncryptKey());
        String iv = manager.getEncryptIvKey();
        assertEquals(12, iv.length());
        // Random IV mode gives a different value on each call.
        assertNotEquals(iv, manager.getEncryptIvKey());
        assertEquals(12, manager.getEncryptIvByte().length);
    }
}
