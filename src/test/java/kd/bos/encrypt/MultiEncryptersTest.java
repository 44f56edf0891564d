/*
 * Checks the MultiEncrypters of kd.bos.encrypt, whose decode takes no key, and its two listed CBC
 * algorithms.
 */
package kd.bos.encrypt;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MultiEncryptersTest {

    @Test
    public void handsTextBackAndNamesTwoAlgorithms() {
        assertEquals("text", MultiEncrypters.decode(MultiEncrypters.encode("AES/CBC/PKCS5Padding", "workSecret", "text")));
        assertEquals(Arrays.asList("AES/CBC/PKCS5Padding", "SM4/CBC/PKCS5Padding"), MultiEncrypters.getAllAlgorithm());
    }
}
