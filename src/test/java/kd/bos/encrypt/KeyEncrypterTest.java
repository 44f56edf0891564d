/*
 * Checks RSA encrypters from the factory in both directions with a fresh 2048-bit pair, and that
 * the AES encrypter round-trips under its prefix.
 */
package kd.bos.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;

public class KeyEncrypterTest {

    private static final String TEXT = "token 令牌";

    @Test
    public void publicAndPrivateKeyEncryptersReverseEachOther() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded gives X.509 for the public key and PKCS#8 for the private one, the forms
        // RSAKeyEncrypter's constructor parses.
        Encrypter byPublic = EncrypterFactory.getEncrypterByPublicKey(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        Encrypter byPrivate = EncrypterFactory.getEncrypterByPrivateKey(Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));

        String encoded = byPublic.encode(TEXT);
        assertTrue(encoded.startsWith("p@p$r:"));
        assertEquals(TEXT, byPrivate.decode(encoded));
        // The reverse direction: private-key ciphertext decodes with the public key.
        assertEquals(TEXT, byPublic.decode(byPrivate.encode(TEXT)));
    }

    @Test
    public void aesEncrypter() {
        Encrypter aes = EncrypterFactory.getAesEncrypter();
        String encoded = aes.encode(TEXT);
        assertTrue(encoded.startsWith("a*sHm:"));
        assertEquals(TEXT, aes.decode(encoded));
    }
}
