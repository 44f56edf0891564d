/*
 * Hashes a password with PBKDF2 over HMAC-SHA256 at 10000 iterations and tags the result with a
 * prefix, so PasswordFactory can route a stored hash back to this encoder.
 */
package kd.bos.encrypt.pass.encoder;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import kd.bos.encrypt.pass.PasswordEncoder;
import kd.bos.util.HexUtils;

public class TenThousandEncoder extends PasswordEncoder {

  private final static int SALT_BYTE_SIZE = 16;

  private final static int HASH_BIT_SIZE = 512;

  private final static int PBKDF2_ITERATIONS = 10000;

  private final static String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA256";

  /**
   * Must differ from the other encoders' prefixes and must not start any of them, since
   * PasswordFactory takes the first encoder whose prefix matches.
   */
  private final static String PASSWORD_PREFIX = "EN_TEN_T.";

  @Override
  public String encryptPassword(String password, String salt)
      throws NoSuchAlgorithmException, InvalidKeySpecException {
    KeySpec spec = new PBEKeySpec(password.toCharArray(), HexUtils.fromHex(salt),
        PBKDF2_ITERATIONS, HASH_BIT_SIZE);
    SecretKeyFactory f = SecretKeyFactory.getInstance( PBKDF2_ALGORITHM);

    // The 64-byte key becomes 128 hex characters after the 9-character prefix, 137 characters in
    // all.
    return PASSWORD_PREFIX + HexUtils.toHex(f.generateSecret(spec).getEncoded());
  }

  @Override
  public String getPrefix() {
    return PASSWORD_PREFIX;
  }
}
