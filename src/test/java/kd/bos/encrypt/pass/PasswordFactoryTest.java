/*
 * Checks that PasswordFactory picks an encoder from the stored hash's marker and reproduces that
 * hash exactly. It also checks that the current encoder follows the tenant iteration setting.
 */
package kd.bos.encrypt.pass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import kd.bos.encrypt.pass.encoder.DefaultEncoder;
import kd.bos.encrypt.pass.encoder.HundredThousandEncoder;
import kd.bos.encrypt.pass.encoder.MillionPasswordEncoder;
import kd.bos.encrypt.pass.encoder.TenThousandEncoder;

import org.junit.Test;

public class PasswordFactoryTest {

    private static final String SALT = "00112233445566778899aabbccddeeff";
    /** PBKDF2 of "Pa55word" with SALT: HMAC-SHA1 1000 rounds, and HMAC-SHA256 10000 rounds. */
    private static final String SHA1_1000 = "4a958f7e3bc5a0b68965e5c6bb76e1b8810d59049e911fc003478b595b5b04e1"
            + "693d72a63d8fde693a301a88e05cc42f6a0984e6b72179f8484e0a4a6c0f1e52";
    /**
     * The marker before the dot names the 10000-round encoder; the 1000-round hash carries none.
     */
    private static final String SHA256_10000 = "EN_TEN_T.2ce95fcf434c819375e780ca6f36389e28329e128af5684864ef44f0801f59d9"
            + "3e35d72b55d86b24af750c1fe4f7682eaddde67e5689b6d730226713d64ce849";

    @Test
    public void encoderChosenByStoredHashChecksPassword() throws Exception {
        // Same password and salt must give back the stored hash exactly, marker included.
        assertEquals(SHA1_1000, PasswordFactory.getPasswordEncoder(SHA1_1000).encryptPassword("Pa55word", SALT));
        assertEquals(SHA256_10000, PasswordFactory.getPasswordEncoder(SHA256_10000).encryptPassword("Pa55word", SALT));
        // Only the marker decides the pick; the text after the dot is not checked.
        assertTrue(PasswordFactory.getPasswordEncoder("EN_HUN_T.ab") instanceof HundredThousandEncoder);
        assertTrue(PasswordFactory.getPasswordEncoder("EN_MILL_T.ab") instanceof MillionPasswordEncoder);
        // A null hash gives the default encoder.
        assertTrue(PasswordFactory.getPasswordEncoder(null) instanceof DefaultEncoder);
    }

    @Test
    public void currentEncoderFollowsTenantSetting() {
        String key = "secruty_password_pbkdf2_iterations";
        try {
            // With the setting unset, the million-round encoder is current; 1000, 10000 and 100000
            // switch to the default, ten-thousand and hundred-thousand encoders.
            assertTrue(PasswordFactory.getCurrentUsingPasswordEncoder() instanceof MillionPasswordEncoder);
            System.setProperty(key, "1000");
            assertTrue(PasswordFactory.getCurrentUsingPasswordEncoder() instanceof DefaultEncoder);
            System.setProperty(key, "10000");
            assertTrue(PasswordFactory.getCurrentUsingPasswordEncoder() instanceof TenThousandEncoder);
            System.setProperty(key, "100000");
            assertTrue(PasswordFactory.getCurrentUsingPasswordEncoder() instanceof HundredThousandEncoder);
        } finally {
            // Cleared so later tests see the setting unset.
            System.clearProperty(key);
        }
    }
}
